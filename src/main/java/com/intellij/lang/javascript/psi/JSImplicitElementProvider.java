package com.intellij.lang.javascript.psi;

/**
 * An element that may provide implicit elements to the index.
 */
public interface JSImplicitElementProvider extends JSIndexingDataHolder {
}
