// Stand-in for the host platform: text between XML tags.
package com.intellij.psi.xml;

import org.jetbrains.annotations.NotNull;

public interface XmlText extends XmlElement {
  @NotNull String getValue();
}
