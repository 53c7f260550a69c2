// Stand-in for the host platform: an XML tag with its name, attributes and sub-tags.
package com.intellij.psi.xml;

import com.intellij.psi.PsiNamedElement;
import com.intellij.xml.XmlElementDescriptor;
import com.intellij.xml.XmlNSDescriptor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface XmlTag extends XmlElement, PsiNamedElement {
  XmlTag[] EMPTY = new XmlTag[0];

  @Override
  @NotNull String getName();

  @NotNull String getNamespace();

  @NotNull String getLocalName();

  @NotNull String getNamespacePrefix();

  @NotNull String getNamespaceByPrefix(String prefix);

  @Nullable XmlElementDescriptor getDescriptor();

  @Nullable XmlNSDescriptor getNSDescriptor(String namespace, boolean strict);

  XmlAttribute @NotNull [] getAttributes();

  @Nullable XmlAttribute getAttribute(String name);

  @Nullable String getAttributeValue(String name);

  XmlTag @NotNull [] getSubTags();

  XmlTag @NotNull [] findSubTags(@NotNull String qname);

  @Nullable XmlTag getParentTag();
}
