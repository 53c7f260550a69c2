// Stand-in for the host platform: an XML tag over its syntax tree node: '<', the name tokens, attribute nodes,
// '>' or '/>', the content, and the closing tag.
package com.intellij.psi.impl.source.xml;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlTokenType;
import com.intellij.xml.XmlElementDescriptor;
import com.intellij.xml.XmlNSDescriptor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class XmlTagImpl extends CompositePsiElement implements XmlTag {
  private volatile XmlTagImplDelegate myDelegate;

  public XmlTagImpl(@NotNull IElementType type) {
    super(type);
  }

  protected @NotNull XmlTagImplDelegate createDelegate() {
    return new XmlTagImplDelegate(this);
  }

  private XmlTagImplDelegate delegate() {
    XmlTagImplDelegate delegate = myDelegate;
    if (delegate == null) {
      delegate = createDelegate();
      myDelegate = delegate;
    }
    return delegate;
  }

  /** The part of a tag's behaviour that subclasses adjust. */
  public static class XmlTagImplDelegate {
    private final XmlTag myTag;

    protected XmlTagImplDelegate(@NotNull XmlTag tag) {
      myTag = tag;
    }

    /** The description the parent tag's description gives for this tag; null without one. */
    protected @Nullable XmlElementDescriptor computeElementDescriptor() {
      XmlTag parent = myTag.getParentTag();
      XmlElementDescriptor parentDescriptor = parent == null ? null : parent.getDescriptor();
      return parentDescriptor == null ? null : parentDescriptor.getElementDescriptor(myTag, parent);
    }
  }

  private static boolean isTagEnd(IElementType type) {
    return type == XmlTokenType.XML_TAG_END || type == XmlTokenType.XML_EMPTY_ELEMENT_END;
  }

  private static boolean isSpace(ASTNode node) {
    return node.getPsi() instanceof PsiWhiteSpace || node.getElementType() == XmlTokenType.TAG_WHITE_SPACE;
  }

  /** The adjacent name tokens after the given opening token (a dotted or prefixed name may take several). */
  private static List<ASTNode> nameTokensAfter(@Nullable ASTNode opening) {
    List<ASTNode> result = new ArrayList<>();
    if (opening == null) return result;
    ASTNode node = opening.getTreeNext();
    while (node != null && isSpace(node)) node = node.getTreeNext();
    while (node instanceof LeafElement && !isSpace(node) && !isTagEnd(node.getElementType())) {
      result.add(node);
      node = node.getTreeNext();
    }
    return result;
  }

  private static String text(List<ASTNode> nodes) {
    StringBuilder builder = new StringBuilder();
    for (ASTNode node : nodes) builder.append(node.getChars());
    return builder.toString();
  }

  private @Nullable ASTNode closingTagStart() {
    for (ASTNode child = getLastChildNode(); child != null; child = child.getTreePrev()) {
      if (child.getElementType() == XmlTokenType.XML_END_TAG_START) return child;
      if (child.getElementType() == XmlTokenType.XML_START_TAG_START || isTagEnd(child.getElementType()) && child.getTreePrev() == null) break;
    }
    return null;
  }

  @Override
  public @NotNull String getName() {
    return text(nameTokensAfter(getFirstChildNode()));
  }

  @Override
  public PsiElement setName(@NotNull String name) {
    replaceName(nameTokensAfter(closingTagStart()), name);
    replaceName(nameTokensAfter(getFirstChildNode()), name);
    return this;
  }

  private void replaceName(List<ASTNode> nameTokens, String name) {
    if (nameTokens.isEmpty()) return;
    ASTNode first = nameTokens.get(0);
    addLeaf(first.getElementType(), name, first);
    for (ASTNode token : nameTokens) removeChild(token);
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

  @Override
  public @NotNull String getNamespace() {
    return getNamespaceByPrefix(getNamespacePrefix());
  }

  /** The namespace declared for the prefix by an xmlns attribute of this tag or a parent; "" when none. */
  @Override
  public @NotNull String getNamespaceByPrefix(String prefix) {
    String attributeName = prefix == null || prefix.isEmpty() ? "xmlns" : "xmlns:" + prefix;
    for (XmlTag tag = this; tag != null; tag = tag.getParentTag()) {
      String value = tag.getAttributeValue(attributeName);
      if (value != null) return value;
    }
    return "";
  }

  @Override
  public @Nullable XmlElementDescriptor getDescriptor() {
    return delegate().computeElementDescriptor();
  }

  /** The description of a namespace comes from schemas, which this host does not load. */
  @Override
  public @Nullable XmlNSDescriptor getNSDescriptor(String namespace, boolean strict) {
    return null;
  }

  public boolean skipValidation() {
    return false;
  }

  @Override
  public XmlAttribute @NotNull [] getAttributes() {
    List<XmlAttribute> result = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof XmlAttribute) result.add((XmlAttribute)child);
      else if (child.getNode() != null && isTagEnd(child.getNode().getElementType())) break;
    }
    return result.toArray(XmlAttribute.EMPTY_ARRAY);
  }

  @Override
  public @Nullable XmlAttribute getAttribute(String name) {
    for (XmlAttribute attribute : getAttributes()) {
      if (attribute.getName().equals(name)) return attribute;
    }
    return null;
  }

  @Override
  public @Nullable String getAttributeValue(String name) {
    XmlAttribute attribute = getAttribute(name);
    return attribute == null ? null : attribute.getValue();
  }

  @Override
  public XmlTag @NotNull [] getSubTags() {
    List<XmlTag> result = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof XmlTag) result.add((XmlTag)child);
    }
    return result.toArray(XmlTag.EMPTY);
  }

  @Override
  public XmlTag @NotNull [] findSubTags(@NotNull String qname) {
    List<XmlTag> result = new ArrayList<>();
    for (XmlTag tag : getSubTags()) {
      if (qname.equals(tag.getName())) result.add(tag);
    }
    return result.toArray(XmlTag.EMPTY);
  }

  @Override
  public @Nullable XmlTag getParentTag() {
    PsiElement parent = getParent();
    return parent instanceof XmlTag ? (XmlTag)parent : null;
  }

  /** The text between the end of the opening tag and the start of the closing tag; "" for an empty tag. */
  public @NotNull String getValue_2() {
    ASTNode start = null;
    for (ASTNode child = getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getElementType() == XmlTokenType.XML_EMPTY_ELEMENT_END) return "";
      if (child.getElementType() == XmlTokenType.XML_TAG_END) {
        start = child;
        break;
      }
    }
    if (start == null) return "";
    StringBuilder builder = new StringBuilder();
    ASTNode end = closingTagStart();
    for (ASTNode node = start.getTreeNext(); node != null && node != end; node = node.getTreeNext()) builder.append(node.getChars());
    return builder.toString();
  }

  /**
   * This stub sends every visitor to visitElement. The platform's tag calls visitXmlTag when the
   * visitor is an XmlElementVisitor, so overrides of visitXmlTag are not reached through this
   * stub.
   */
  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    visitor.visitElement(this);
  }

  @Override
  public String toString() {
    return "XmlTag:" + getName();
  }
}
