/*
 * Element type for XML attributes inside JavaScript code: it belongs to the JavaScript language,
 * carries the XML attribute element-type interface, and builds JSXmlAttributeImpl nodes.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.lang.javascript.psi.e4x.impl.JSXmlAttributeImpl;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.IXmlAttributeElementType;
import com.intellij.psi.xml.XmlAttribute;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSXmlAttributeElementType extends IElementType implements PsiGenerator<XmlAttribute>, IXmlAttributeElementType {
  public JSXmlAttributeElementType() {
    // The debug name is written as PsiElement(XML_ATTRIBUTE), and the language is taken from the
    // JavaScript file type.
    super("PsiElement(XML_ATTRIBUTE)", JavaScriptFileType.INSTANCE.getLanguage());
  }

  @Override
  public @Nullable XmlAttribute construct(final @NotNull ASTNode node) {
    return new JSXmlAttributeImpl(node);
  }

  /**
   * Returns JS:XML_ATTRIBUTE, not the debug name passed to the constructor.
   */
  @Override
  public @NotNull String toString() {
    return "JS:XML_ATTRIBUTE";
  }
}
