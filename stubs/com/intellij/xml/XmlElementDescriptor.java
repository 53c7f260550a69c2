// Stand-in for the host platform: describes a tag: its allowed children and attributes.
package com.intellij.xml;

import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;

public interface XmlElementDescriptor {
  XmlElementDescriptor[] EMPTY_ARRAY = new XmlElementDescriptor[0];

  String getQualifiedName();

  String getDefaultName();

  XmlElementDescriptor[] getElementsDescriptors(XmlTag context);

  XmlElementDescriptor getElementDescriptor(XmlTag childTag, XmlTag contextTag);

  XmlAttributeDescriptor[] getAttributesDescriptors(XmlTag context);

  XmlAttributeDescriptor getAttributeDescriptor(String attributeName, XmlTag context);

  XmlAttributeDescriptor getAttributeDescriptor(XmlAttribute attribute);

  XmlNSDescriptor getNSDescriptor();

  XmlElementsGroup getTopGroup();

  /**
   * Unlike the platform interface, this stub declares no CONTENT_TYPE constants naming the values
   * returned here.
   */
  int getContentType();

  String getDefaultValue();

  PsiElement getDeclaration();

  String getName(PsiElement context);

  String getName();

  void init(PsiElement element);
}
