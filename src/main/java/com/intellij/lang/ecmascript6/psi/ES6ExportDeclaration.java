/*
 * An import/export declaration that adds its export specifiers and an export-all flag.
 */
package com.intellij.lang.ecmascript6.psi;

import org.jetbrains.annotations.NotNull;

public interface ES6ExportDeclaration extends ES6ImportExportDeclaration {
  ES6ExportSpecifier @NotNull [] getExportSpecifiers();

  boolean isExportAll();
}
