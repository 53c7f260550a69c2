// Stand-in for the host platform: an attribute of an XML tag: its name and value.
package com.intellij.psi.xml;

import com.intellij.psi.PsiNamedElement;
import com.intellij.xml.XmlAttributeDescriptor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface XmlAttribute extends XmlElement, PsiNamedElement {
  XmlAttribute[] EMPTY_ARRAY = new XmlAttribute[0];

  @Override
  @NotNull String getName();

  @NotNull String getLocalName();

  @NotNull String getNamespacePrefix();

  @Nullable XmlElement getNameElement();

  @Nullable String getValue();

  @Nullable XmlAttributeValue getValueElement();

  @Nullable XmlTag getParent();

  @Nullable XmlAttributeDescriptor getDescriptor();
}
