/*
 * Marker subtype of ES6ImportedExportedDefaultBinding for imports; it declares no members.
 */
package com.intellij.lang.ecmascript6.psi;

public interface ES6ImportedBinding extends ES6ImportedExportedDefaultBinding {
}
