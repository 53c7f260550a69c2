// Stand-in for the host platform: the document of an XML file, which holds the root tag.
package com.intellij.psi.xml;

import org.jetbrains.annotations.Nullable;

public interface XmlDocument extends XmlElement {
  @Nullable XmlTag getRootTag();
}
