/*
 * Gives a type that can report the PSI elements declaring it.
 */
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.psi.PsiElement;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public interface JSTypeWithDeclarations extends JSType {
  @NotNull
  Collection<PsiElement> getDeclarations();
}
