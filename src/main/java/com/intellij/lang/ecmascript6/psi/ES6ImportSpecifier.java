/*
 * Marker subtype of ES6ImportExportSpecifier for imports; it declares no members.
 */
package com.intellij.lang.ecmascript6.psi;

public interface ES6ImportSpecifier extends ES6ImportExportSpecifier {
}
