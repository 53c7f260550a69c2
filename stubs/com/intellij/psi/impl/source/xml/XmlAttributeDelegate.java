// Stand-in for the host platform: the parts of an attribute's behaviour that make new attribute text.
package com.intellij.psi.impl.source.xml;

import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlElement;
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class XmlAttributeDelegate {
  protected final @NotNull XmlAttribute myAttribute;

  protected XmlAttributeDelegate(@NotNull XmlAttribute attribute) {
    myAttribute = attribute;
  }

  /** A new attribute with the given text, in the language of the attribute's file. */
  protected abstract @NotNull XmlAttribute createAttribute(@NotNull String name, @NotNull String value, @Nullable Character quoteStyle);

  /** Renames the attribute by taking the name element of a new attribute of that name. */
  void setName(@NotNull String name) {
    XmlElement nameElement = myAttribute.getNameElement();
    if (nameElement == null) throw new IncorrectOperationException("Attribute has no name: " + myAttribute);
    XmlAttributeValue valueElement = myAttribute.getValueElement();
    String value = myAttribute.getValue();
    Character quote = null;
    if (valueElement != null) {
      String valueText = valueElement.getText();
      if (!valueText.isEmpty() && (valueText.charAt(0) == '"' || valueText.charAt(0) == '\'')) quote = valueText.charAt(0);
    }
    XmlElement newName = createAttribute(name, value == null ? "" : value, quote).getNameElement();
    if (newName == null) throw new IncorrectOperationException("Cannot make an attribute named " + name);
    nameElement.replace(newName);
  }
}
