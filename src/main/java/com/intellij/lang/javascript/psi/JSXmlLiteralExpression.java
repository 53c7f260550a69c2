/*
 * An XML literal in script code, seen at once as a literal expression and as an XML tag.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.psi.xml.XmlTag;

public interface JSXmlLiteralExpression extends JSLiteralExpression, XmlTag, JSIndexingDataHolder {
}
