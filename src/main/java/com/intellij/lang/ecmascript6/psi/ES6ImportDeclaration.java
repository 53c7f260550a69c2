/*
 * Marker subtype of ES6ImportExportDeclaration for imports, with no extra members.
 */
package com.intellij.lang.ecmascript6.psi;

public interface ES6ImportDeclaration extends ES6ImportExportDeclaration {
}
