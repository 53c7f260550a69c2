package com.intellij.lang.javascript.psi.stubs;

/**
 * An implicit element that goes into the symbol index.
 */
public interface JSIndexableImplicitElement extends JSImplicitElement {
}
