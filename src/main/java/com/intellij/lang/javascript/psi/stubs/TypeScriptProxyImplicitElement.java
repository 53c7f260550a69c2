package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSConstStatusOwner;
import com.intellij.lang.javascript.psi.JSOptionalOwner;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * An implicit element that stands for an explicit declaration, as a member of a merged type does.
 */
public interface TypeScriptProxyImplicitElement extends JSImplicitElement, JSOptionalOwner, JSConstStatusOwner {
  @NotNull PsiElement getExplicitElement();
}
