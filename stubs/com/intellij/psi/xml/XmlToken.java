// Stand-in for the host platform: a token of XML.
package com.intellij.psi.xml;

import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public interface XmlToken extends XmlElement {
  @NotNull IElementType getTokenType();
}
