/*
 * Abstract factory that maps an XML tag to its XML-backed class.
 */
package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.psi.xml.XmlTag;

public abstract class XmlBackedJSClassFactory {
  public abstract XmlBackedJSClass getXmlBackedClass(XmlTag tag);
}
