// Stand-in for the host platform: the text between tags, as one node over its text tokens.
package com.intellij.psi.impl.source.xml;

import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.xml.XmlElementType;
import com.intellij.psi.xml.XmlText;
import org.jetbrains.annotations.NotNull;

public class XmlTextImpl extends CompositePsiElement implements XmlText {
  public XmlTextImpl() {
    super(XmlElementType.XML_TEXT);
  }

  @Override
  public @NotNull String getValue() {
    // This stub gives the raw text, while the platform decodes entity references and drops CDATA
    // markers.
    return getText();
  }

  @Override
  public String toString() {
    return "XmlText";
  }
}
