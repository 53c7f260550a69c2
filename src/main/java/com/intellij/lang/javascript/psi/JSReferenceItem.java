package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.Nullable;

/**
 * A reference to a named item: a reference expression or a type that names one.
 */
public interface JSReferenceItem {
  @Nullable String getReferenceName();

  /**
   * By default an item has no qualifier.
   */
  default @Nullable JSReferenceItem getReferenceItemQualifier() {
    return null;
  }
}
