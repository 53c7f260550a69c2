// Stand-in for the host platform: describes an attribute a tag may have.
package com.intellij.xml;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NonNls;

public interface XmlAttributeDescriptor {
  XmlAttributeDescriptor[] EMPTY = new XmlAttributeDescriptor[0];

  @NonNls String getName();

  /** The element that declares the attribute, or null. */
  default PsiElement getDeclaration() {
    return null;
  }
}
