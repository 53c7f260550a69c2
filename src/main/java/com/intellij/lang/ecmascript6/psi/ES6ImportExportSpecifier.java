/*
 * A named specifier that is its own poly-variant reference, so resolving it can yield several
 * results; it exposes its enclosing declaration and its referenced name, both nullable, plus
 * resolution over aliases as a non-null array.
 */
package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.ResolveResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ES6ImportExportSpecifier extends JSElement, PsiNamedElement, PsiPolyVariantReference {
  @Nullable ES6ImportExportDeclaration getDeclaration();

  @Nullable String getReferenceName();

  ResolveResult @NotNull [] resolveOverAliases();
}
