package com.intellij.lang.ecmascript6.psi;

public interface ES6ImportedExportedDefaultBinding extends ES6ImportedBinding {
}
