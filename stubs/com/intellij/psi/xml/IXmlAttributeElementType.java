// Stand-in for the host platform: marks element types whose nodes are XML attributes.
package com.intellij.psi.xml;

public interface IXmlAttributeElementType {
}
