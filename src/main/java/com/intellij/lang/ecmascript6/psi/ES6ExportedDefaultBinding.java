/*
 * Marker subtype of ES6ImportedExportedDefaultBinding for exports; it declares no members.
 */
package com.intellij.lang.ecmascript6.psi;

public interface ES6ExportedDefaultBinding extends ES6ImportedExportedDefaultBinding {
}
