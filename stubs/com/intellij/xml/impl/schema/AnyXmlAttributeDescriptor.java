// Stand-in for the host platform: the description of an attribute of any name and value.
package com.intellij.xml.impl.schema;

import com.intellij.xml.XmlAttributeDescriptor;
import org.jetbrains.annotations.NotNull;

public class AnyXmlAttributeDescriptor implements XmlAttributeDescriptor {
  private final String myAttributeName;

  public AnyXmlAttributeDescriptor(@NotNull String attributeName) {
    myAttributeName = attributeName;
  }

  @Override
  public String getName() {
    return myAttributeName;
  }
}
