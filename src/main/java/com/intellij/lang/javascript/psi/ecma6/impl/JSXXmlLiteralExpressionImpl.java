package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.frameworks.jsx.references.JSXNamespaceReferenceSet;
import com.intellij.lang.javascript.psi.e4x.impl.JSXmlLiteralExpressionImpl;
import com.intellij.psi.PsiReference;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlTokenType;

import org.jetbrains.annotations.NotNull;

/**
 * A JSX element: an XML literal of the JSX dialects.
 */
public final class JSXXmlLiteralExpressionImpl extends JSXmlLiteralExpressionImpl {
  public JSXXmlLiteralExpressionImpl(IElementType elementType) {
    super(elementType);
  }

  /**
   * One reference per segment of the dotted namespace of the tag name: "a" and "b" in {@code <a.b.C>}.
   */
  @Override
  public PsiReference @NotNull [] getReferences() {
    ASTNode name = getNode().findChildByType(XmlTokenType.XML_NAME);
    // For <a.b.C> the dot is at 3, giving the namespace "a.b" at the name's offset in the parent.
    int dot = name != null ? name.getText().lastIndexOf('.') : -1;
    // A dot at 0 or below covers a missing name, a name with no dot, and a leading dot with an
    // empty namespace.
    if (dot <= 0) return PsiReference.EMPTY_ARRAY;
    return new JSXNamespaceReferenceSet(this, name.getText().substring(0, dot), name.getStartOffsetInParent()).getReferences();
  }
}
