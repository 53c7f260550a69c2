/*
 * Describes a declared variable: a qualified named element with an initializer, an optional
 * written type, attributes and const status, tied to its declaring statement and its scope.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public interface JSVariable extends JSQualifiedNamedElement, JSInitializerOwner, JSTypeDeclarationOwner, JSAttributeListOwner, JSConstStatusOwner, JSBoundNameOwner {
  /**
   * One shared zero-length array, so methods that find no variables need not allocate a new one
   * each time.
   */
  JSVariable[] EMPTY_ARRAY = new JSVariable[0];

  @Nullable JSVarStatement getStatement();

  @Nullable String getLiteralOrReferenceInitializerText();

  boolean isLocal();

  boolean hasBlockScope();

  @Nullable PsiElement getDeclarationScope();
}
