// Stand-in for the host platform: describes the tags of an XML namespace (a schema).
package com.intellij.xml;

import com.intellij.psi.xml.XmlTag;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface XmlNSDescriptor {
  @Nullable XmlElementDescriptor getElementDescriptor(@NotNull XmlTag tag);
}
