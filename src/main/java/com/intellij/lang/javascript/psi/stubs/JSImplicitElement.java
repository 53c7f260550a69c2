package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.psi.PsiNamedElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An element that exists only in the index or in memory, declared by another element.
 */
public interface JSImplicitElement extends JSElementBase, PsiNamedElement {
  /**
   * Shared empty array. Being zero-length, it cannot be changed.
   */
  JSImplicitElement[] EMPTY_ARRAY = new JSImplicitElement[0];

  enum Type {
    Function, Property, Tag
  }

  enum Property {
    GetFunction, SetFunction
  }

  @NotNull Type getType();

  @Nullable JSQualifiedName getNamespace();

  /**
   * @deprecated use {@link #getJSType()}
   */
  @Deprecated
  @Nullable String getTypeString();

  @Nullable JSType getJSType();

  boolean hasMinorImportance();

  @Nullable String getUserString();

  @Nullable String getUserStringData();
}
