/*
 * Declares what the stub of a qualified named element offers: its namespace in two forms, plus
 * class-or-interface, export, default-export, deprecation and JSDoc flags.
 */
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.NamedStub;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stub of a named element with a qualified name.
 */
public interface JSQualifiedStub<T extends JSQualifiedNamedElement> extends JSStubElement<T>, NamedStub<T> {
  @Nullable JSQualifiedName getNamespace();

  /**
   * This default just delegates, so any implementer that does not override it returns exactly what
   * getNamespace does.
   */
  default @Nullable JSQualifiedName getNamespace_2() {
    return getNamespace();
  }

  /**
   * Unlike getNamespace, this never returns null, and it needs the source element to build the
   * result.
   */
  @NotNull JSNamespace getNamespaceWithSource(@NotNull PsiElement source);

  boolean isNamespaceExplicitlyDeclared();

  @NotNull JSElementBase.ClassOrInterface isClassOrInterface();

  boolean isExported();

  boolean isExportedWithDefault();

  boolean isDeprecated();

  boolean hasJSDoc();
}
