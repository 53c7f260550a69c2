package com.intellij.lang.javascript.psi.stubs;

/**
 * The implicit prototype property of a class or a constructor function.
 */
public interface JSImplicitPrototypeElement extends JSImplicitElement {
}
