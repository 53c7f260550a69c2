package com.intellij.lang.javascript.psi.ecmal4;

/**
 * A class that an XML tag declares.
 */
public interface XmlBackedJSClass extends JSClass {
}
