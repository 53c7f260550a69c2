/*
 * Declares a from clause that gives its nullable reference text and resolves it to a non-null
 * collection of PSI elements.
 */
package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.PsiElement;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ES6FromClause extends JSElement {
  @Nullable String getReferenceText();

  @NotNull Collection<PsiElement> resolveReferencedElements();
}
