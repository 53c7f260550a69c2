/*
 * Proxy implicit element that, besides its explicit element, exposes a backing element that is
 * never null.
 */
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public interface TypeScriptProxyImplicitElementWithBackingItem extends TypeScriptProxyImplicitElement {
  @NotNull PsiElement getBackingElement();
}
