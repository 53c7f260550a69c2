// Stand-in for the host platform: the reference from an attribute's name to the declaration its description gives.
package com.intellij.psi.impl.source.xml;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlElement;
import com.intellij.util.IncorrectOperationException;
import com.intellij.xml.XmlAttributeDescriptor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XmlAttributeReference implements PsiReference {
  private final XmlAttribute myAttribute;

  public XmlAttributeReference(@NotNull XmlAttribute attribute) {
    myAttribute = attribute;
  }

  @Override
  public @NotNull XmlAttribute getElement() {
    return myAttribute;
  }

  /** The attribute's local name: its name less any namespace prefix. */
  @Override
  public @NotNull TextRange getRangeInElement() {
    XmlElement nameElement = myAttribute.getNameElement();
    int start = nameElement == null ? 0 : nameElement.getStartOffsetInParent();
    String prefix = myAttribute.getNamespacePrefix();
    if (!prefix.isEmpty()) start += prefix.length() + 1;
    return TextRange.from(start, myAttribute.getLocalName().length());
  }

  @Override
  public @Nullable PsiElement resolve() {
    XmlAttributeDescriptor descriptor = myAttribute.getDescriptor();
    return descriptor == null ? null : descriptor.getDeclaration();
  }

  @Override
  public @NotNull String getCanonicalText() {
    return myAttribute.getName();
  }

  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) {
    String prefix = myAttribute.getNamespacePrefix();
    return myAttribute.setName(prefix.isEmpty() ? newElementName : prefix + ":" + newElementName);
  }

  /**
   * bindToElement throws for any element in this stub. The platform's version first renames the
   * attribute when the element's meta data is an XML element descriptor, and throws only
   * otherwise.
   */
  @Override
  public PsiElement bindToElement(@NotNull PsiElement element) {
    throw new IncorrectOperationException("An attribute name cannot be bound to " + element);
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    PsiElement resolved = resolve();
    PsiManager manager = element.getManager();
    return resolved != null && manager != null && manager.areElementsEquivalent(resolved, element);
  }

  @Override
  public boolean isSoft() {
    return false;
  }
}
