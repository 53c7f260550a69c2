/*
 * An import statement that is also a qualified named element with attributes. It points either
 * through an external module reference or through an internal entity name, and each of these
 * getters can return null.
 */
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.typescript.psi.TypeScriptEntityName;
import com.intellij.lang.typescript.psi.TypeScriptExternalModuleReference;
import com.intellij.psi.PsiElement;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TypeScriptImportStatement extends JSStatement, JSQualifiedNamedElement, JSAttributeListOwner {
  @Nullable TypeScriptExternalModuleReference getExternalModuleReference();

  @Nullable TypeScriptEntityName getInternalModuleReference();

  /**
   * The elements this import refers to, returned as a collection that is never null.
   */
  @NotNull Collection<PsiElement> findReferencedElements();
}
