// Stand-in for the host platform: an attribute value node: optional quotes around the value tokens.
package com.intellij.psi.impl.source.xml;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceService;
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlElementType;
import com.intellij.psi.xml.XmlTokenType;
import org.jetbrains.annotations.NotNull;

public class XmlAttributeValueImpl extends CompositePsiElement implements XmlAttributeValue {
  public XmlAttributeValueImpl() {
    super(XmlElementType.XML_ATTRIBUTE_VALUE);
  }

  /** The range of the value without its quotes, in the file. */
  @Override
  public @NotNull TextRange getValueTextRange() {
    TextRange range = getTextRange();
    ASTNode first = getFirstChildNode();
    ASTNode last = getLastChildNode();
    int start = range.getStartOffset();
    int end = range.getEndOffset();
    if (first != null && first.getElementType() == XmlTokenType.XML_ATTRIBUTE_VALUE_START_DELIMITER) start += first.getTextLength();
    if (last != null && last != first && last.getElementType() == XmlTokenType.XML_ATTRIBUTE_VALUE_END_DELIMITER) end -= last.getTextLength();
    return new TextRange(start, Math.max(start, end));
  }

  @Override
  public @NotNull String getValue() {
    return getValueTextRange().shiftRight(-getTextRange().getStartOffset()).substring(getText());
  }

  public PsiReference @NotNull [] getReferences(@NotNull PsiReferenceService.Hints hints) {
    return ReferenceProvidersRegistry.getReferencesFromProviders(this, hints);
  }

  public boolean skipValidation() {
    return false;
  }

  @Override
  public String toString() {
    return "XmlAttributeValue";
  }
}
