/*
 * Describes XML elements inside script literals permissively. It reports no namespace, name,
 * declaration or child-element list. Any child tag gets another descriptor of the same kind, and
 * any attribute name gets a descriptor that accepts arbitrary values. Because init ignores its
 * argument and no fields are kept, the descriptor behaves the same for every tag.
 */
package com.intellij.lang.javascript.psi.e4x.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;
import com.intellij.xml.XmlAttributeDescriptor;
import com.intellij.xml.XmlElementDescriptor;
import com.intellij.xml.XmlElementsGroup;
import com.intellij.xml.XmlNSDescriptor;
import com.intellij.xml.impl.schema.AnyXmlAttributeDescriptor;

import org.jetbrains.annotations.Nullable;

public final class ActionScriptXmlElementDescriptor implements XmlElementDescriptor {

  /**
   * The shared instance handed out by the literal-expression delegate; since the constructor is
   * private, other code reaches the descriptor only through this field.
   */
  public static final ActionScriptXmlElementDescriptor INSTANCE = new ActionScriptXmlElementDescriptor();

  private ActionScriptXmlElementDescriptor() {
  }

  @Override
  public @Nullable XmlNSDescriptor getNSDescriptor() {
    return null;
  }

  @Override
  public XmlElementsGroup getTopGroup() {
    return null;
  }

  @Override
  public PsiElement getDeclaration() {
    return null;
  }

  @Override
  public String getName(PsiElement context) {
    return getName();
  }

  @Override
  public String getName() {
    return null;
  }

  @Override
  public void init(PsiElement element) {

  }

  @Override
  public String getQualifiedName() {
    return null;
  }

  @Override
  public String getDefaultName() {
    return null;
  }

  @Override
  public XmlElementDescriptor[] getElementsDescriptors(final XmlTag context) {
    return EMPTY_ARRAY;
  }

  /**
   * Every child tag, whatever its name or parent, is described the same way, so nested tags are
   * never reported as unknown elements.
   */
  @Override
  public XmlElementDescriptor getElementDescriptor(final XmlTag childElement, final XmlTag contextTag) {
    return new ActionScriptXmlElementDescriptor();
  }

  @Override
  public XmlAttributeDescriptor[] getAttributesDescriptors(final XmlTag context) {
    return XmlAttributeDescriptor.EMPTY;
  }

  /**
   * Neither attribute lookup overload ever returns null: both wrap the requested name in a
   * descriptor that accepts any attribute.
   */
  @Override
  public XmlAttributeDescriptor getAttributeDescriptor(final String attributeName, final XmlTag context) {
    return new AnyXmlAttributeDescriptor(attributeName);
  }

  @Override
  public XmlAttributeDescriptor getAttributeDescriptor(final XmlAttribute attr) {
    return new AnyXmlAttributeDescriptor(attr.getName());
  }

  @Override
  public int getContentType() {
    return -1;
  }

  @Override
  public String getDefaultValue() {
    return null;
  }
}
