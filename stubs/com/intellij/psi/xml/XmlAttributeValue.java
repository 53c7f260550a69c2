// Stand-in for the host platform: the value of an XML attribute, quotes included.
package com.intellij.psi.xml;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;

public interface XmlAttributeValue extends XmlElement {
  /** The value without its quotes. */
  @NotNull String getValue();

  @NotNull TextRange getValueTextRange();
}
