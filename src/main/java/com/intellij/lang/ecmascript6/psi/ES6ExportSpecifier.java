/*
 * An import/export specifier that also gives a nullable declared name.
 */
package com.intellij.lang.ecmascript6.psi;

import org.jetbrains.annotations.Nullable;

public interface ES6ExportSpecifier extends ES6ImportExportSpecifier {
  @Nullable String getDeclaredName();
}
