// Stand-in for the host platform: an element of an XML tree (also the XML literals of JavaScript dialects).
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;

public interface XmlElement extends PsiElement {
  XmlElement[] EMPTY_ARRAY = new XmlElement[0];
}
