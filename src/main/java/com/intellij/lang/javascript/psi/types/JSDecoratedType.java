package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

/**
 * Decorations inferred for a type, such as whether it may be null.
 */
public interface JSDecoratedType extends JSType {
  /**
   * Nullability marks: JSDOC_ ones come from doc comments, INFERRED_ ones from analysis.
   */
  enum TypeDecoration {
    JSDOC_NULLABLE,
    JSDOC_NOTNULL,
    INFERRED_NULL,
    INFERRED_NOTNULL,
    INFERRED_UNDEFINED,
    INFERRED_NOTUNDEFINED,
    INFERRED_NULL_OR_UNDEFINED,
    INFERRED_POSSIBLY_NULL,
    INFERRED_POSSIBLY_UNDEFINED,
    INFERRED_POSSIBLY_NULL_OR_UNDEFINED
  }
}
