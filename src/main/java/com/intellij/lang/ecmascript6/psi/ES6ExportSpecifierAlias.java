/*
 * Marker subtype of ES6ImportExportSpecifierAlias for exports; it adds no members.
 */
package com.intellij.lang.ecmascript6.psi;

public interface ES6ExportSpecifierAlias extends ES6ImportExportSpecifierAlias {
}
