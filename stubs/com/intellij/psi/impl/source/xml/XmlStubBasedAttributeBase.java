// Stand-in for the host platform: an XML attribute over its syntax tree node: the name tokens, '=', and a value node.
package com.intellij.psi.impl.source.xml;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceService;
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry;
import com.intellij.psi.impl.source.xml.stub.XmlAttributeStub;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlElement;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlTokenType;
import com.intellij.util.ArrayUtil;
import com.intellij.xml.XmlAttributeDescriptor;
import com.intellij.xml.XmlElementDescriptor;
import com.intellij.extapi.psi.StubBasedPsiElementBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XmlStubBasedAttributeBase<T extends XmlAttributeStub<?>> extends StubBasedPsiElementBase<T> implements XmlAttribute {
  private volatile XmlAttributeDelegate myDelegate;

  public XmlStubBasedAttributeBase(@NotNull T stub, @NotNull IElementType nodeType) {
    super(stub, nodeType);
  }

  public XmlStubBasedAttributeBase(@NotNull ASTNode node) {
    super(node);
  }

  protected @NotNull XmlAttributeDelegate createDelegate() {
    return new XmlStubBasedAttributeBaseDelegate(this);
  }

  private XmlAttributeDelegate delegate() {
    XmlAttributeDelegate delegate = myDelegate;
    if (delegate == null) {
      delegate = createDelegate();
      myDelegate = delegate;
    }
    return delegate;
  }

  public static class XmlStubBasedAttributeBaseDelegate extends XmlAttributeDelegate {
    protected XmlStubBasedAttributeBaseDelegate(@NotNull XmlAttribute attribute) {
      super(attribute);
    }

    /** Plain XML attributes are made by an XML parser, which this host does not have. */
    @Override
    protected @NotNull XmlAttribute createAttribute(@NotNull String name, @NotNull String value, @Nullable Character quoteStyle) {
      throw new com.intellij.util.IncorrectOperationException("No XML parser to make attribute " + name);
    }
  }

  @Override
  public @NotNull String getName() {
    T stub = getGreenStub();
    if (stub != null) return stub.getName();
    StringBuilder name = new StringBuilder();
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      IElementType type = child.getElementType();
      if (type == XmlTokenType.XML_EQ || child.getPsi() instanceof XmlAttributeValue || child.getPsi() instanceof com.intellij.psi.PsiWhiteSpace) break;
      name.append(child.getChars());
    }
    return name.toString();
  }

  @Override
  public PsiElement setName(@NotNull String name) {
    // The default delegate always throws, so renaming fails unless a subclass overrides
    // createDelegate, whereas the platform renames plain XML attributes.
    delegate().setName(name);
    return this;
  }

  @Override
  public @NotNull String getLocalName() {
    String name = getName();
    return name.substring(name.indexOf(':') + 1);
  }

  @Override
  public @NotNull String getNamespacePrefix() {
    String name = getName();
    int colon = name.indexOf(':');
    return colon < 0 ? "" : name.substring(0, colon);
  }

  /** The first token of the name. */
  @Override
  public @Nullable XmlElement getNameElement() {
    ASTNode first = getNode().getFirstChildNode();
    PsiElement psi = first == null ? null : first.getPsi();
    return psi instanceof XmlElement ? (XmlElement)psi : null;
  }

  @Override
  public @Nullable String getValue() {
    T stub = getGreenStub();
    if (stub != null) return stub.getValue();
    XmlAttributeValue value = getValueElement();
    return value == null ? null : value.getValue();
  }

  @Override
  public @Nullable XmlAttributeValue getValueElement() {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof XmlAttributeValue) return (XmlAttributeValue)child;
    }
    return null;
  }

  @Override
  public @Nullable XmlTag getParent() {
    PsiElement parent = super.getParent();
    return parent instanceof XmlTag ? (XmlTag)parent : null;
  }

  @Override
  public @Nullable XmlAttributeDescriptor getDescriptor() {
    XmlTag tag = getParent();
    XmlElementDescriptor descriptor = tag == null ? null : tag.getDescriptor();
    return descriptor == null ? null : descriptor.getAttributeDescriptor(this);
  }

  /** The attribute's own reference to its declaration, then those of reference providers. */
  public PsiReference @NotNull [] getReferences(@NotNull PsiReferenceService.Hints hints) {
    PsiReference[] fromProviders = ReferenceProvidersRegistry.getReferencesFromProviders(this, hints);
    return ArrayUtil.prepend(new XmlAttributeReference(this), fromProviders);
  }

  @Override
  public String toString() {
    return "XmlAttribute:" + getName();
  }
}
