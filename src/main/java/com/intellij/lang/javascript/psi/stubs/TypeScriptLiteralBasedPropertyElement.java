package com.intellij.lang.javascript.psi.stubs;

/**
 * A property that a string or number literal type names.
 */
public interface TypeScriptLiteralBasedPropertyElement extends JSImplicitElement {
}
