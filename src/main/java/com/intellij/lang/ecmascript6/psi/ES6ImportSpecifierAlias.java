/*
 * Marker subtype of ES6ImportExportSpecifierAlias for imports; it declares no members.
 */
package com.intellij.lang.ecmascript6.psi;

public interface ES6ImportSpecifierAlias extends ES6ImportExportSpecifierAlias {
}
