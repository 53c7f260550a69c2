/*
 * A named binding, shared by the import and export sides, that finds its referenced elements as a
 * non-null collection.
 */
package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.psi.PsiElement;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public interface ES6ImportedExportedDefaultBinding extends JSNamedElement {
  @NotNull Collection<PsiElement> findReferencedElements();
}
