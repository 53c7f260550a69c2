package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSStatement;

import org.jetbrains.annotations.Nullable;

/**
 * A module-level import or export with an optional from clause.
 */
public interface ES6ImportExportDeclaration extends JSStatement {
  enum ImportExportPrefixKind {
    IMPORT, IMPORT_TYPE, IMPORT_TYPEOF, IMPORT_TYPE_OR_SIMPLE, IMPORT_DEFER, IMPORT_SOURCE, EXPORT, EXPORT_TYPE
  }

  /**
   * Null when there is no `from` clause, as in `export {a, b}`.
   */
  @Nullable ES6FromClause getFromClause();
}
