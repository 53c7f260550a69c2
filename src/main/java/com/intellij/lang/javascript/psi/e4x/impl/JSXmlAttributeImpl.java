/*
 * Implements a stub-backed XML attribute inside script XML literals. It reports the JS dialect as
 * its language and supplies indexing data through the implicit-element provider. Reference lookup
 * is limited to the attribute name and prefers registered providers. Unprefixed names without
 * provider results fall back to a single attribute reference that matches targets by local name.
 * New attributes are made by parsing a one-tag snippet in the context's language and reading the
 * attribute back, and the nested delegate routes the XML layer's attribute creation through that
 * same path.
 */
package com.intellij.lang.javascript.psi.e4x.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSIndexingDataHolder;
import com.intellij.lang.javascript.psi.impl.JSImplicitElementProviderImpl;
import com.intellij.lang.javascript.psi.resolve.JSReferenceUtil;
import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceService;
import com.intellij.psi.XmlElementFactoryImpl;
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry;
import com.intellij.psi.impl.source.xml.XmlAttributeDelegate;
import com.intellij.psi.impl.source.xml.XmlAttributeReference;
import com.intellij.psi.impl.source.xml.XmlStubBasedAttributeBase;
import com.intellij.psi.impl.source.xml.stub.XmlAttributeStub;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSXmlAttributeImpl extends XmlStubBasedAttributeBase<XmlAttributeStub<JSXmlAttributeImpl>> implements JSElement, JSIndexingDataHolder {

  public JSXmlAttributeImpl(@NotNull final XmlAttributeStub<JSXmlAttributeImpl> stub, @NotNull final IElementType nodeType) {
    super(stub, nodeType);
  }

  public JSXmlAttributeImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @NotNull
  @Override
  public Language getLanguage() {
    return DialectDetector.calculateJSLanguage(this);
  }

  @Override
  public PsiReference @NotNull [] getReferences(PsiReferenceService.@NotNull Hints hints) {
    // When the caller asks about a given offset, references are offered only if the offset lies
    // within the name element. For example, a name at offset 0 with length 4 accepts offsets 0
    // through 4, while offset 6 inside the value, or a missing name element, yields none.
    if (hints.offsetInElement != null) {
      final XmlElement nameElement = getNameElement();
      if (nameElement == null || hints.offsetInElement > nameElement.getStartOffsetInParent() + nameElement.getTextLength()) {
        return PsiReference.EMPTY_ARRAY;
      }
    }

    final PsiReference[] fromProviders = ReferenceProvidersRegistry.getReferencesFromProviders(this, hints);

    // Unprefixed attributes without provider references get a single attribute reference resolved by local name.
    if (fromProviders.length == 0) {
      String prefix = getNamespacePrefix();
      if (prefix.isEmpty()) {
        PsiReference[] references = new PsiReference[] {new XmlAttributeReference(this) {
          @Override
          public boolean isReferenceTo(@NotNull final PsiElement element) {
            // The target check passes the local name to JSReferenceUtil, so a match is decided by
            // that name rather than by the attribute reference's own check.
            return JSReferenceUtil.isReferenceTo(this, JSXmlAttributeImpl.this.getLocalName(), element);
          }
        }};
        return references;
      }
    }

    // Prefixed names, and any attribute for which providers returned references, are handled by
    // the inherited lookup.
    return super.getReferences(hints);
  }

  @Override
  public @Nullable JSElementIndexingData getIndexingData() {
    return JSImplicitElementProviderImpl.getIndexingData(this);
  }

  /**
   * For example, "{x}" and "{}" count as expressions, while "x}", "{x", "{" and null do not.
   */
  public static boolean isExpressionValue(@Nullable String value) {
    return value != null && value.startsWith("{") && value.endsWith("}");
  }

  public static JSXmlAttributeImpl createAttribute(PsiElement context, String name, String value, @Nullable Character quoteStyle) {
    // Braced values are inserted as written so that they parse as embedded expressions; all other
    // values are quoted with the requested quote style first.
    if (!isExpressionValue(value)) {
      value = XmlElementFactoryImpl.quoteValue(value, quoteStyle);
    }
    // For name id and value {foo}, the text is <a id={foo}/>; a plain value appears here already
    // wrapped by quoteValue.
    final String tagText = "<a " + name + "=" + value + "/>";
    // The snippet is parsed as a throwaway file in the context's language, so the attribute comes
    // from the same dialect's parser. The asserts below require the first child to be an
    // expression statement holding an XML literal.
    final PsiFile file = PsiFileFactory.getInstance(context.getProject()).createFileFromText("foo.js", context.getLanguage(), tagText, false, false);
    final PsiElement statement = file.getFirstChild();
    assert statement instanceof JSExpressionStatement : "Failed to parse as tag " + tagText;
    final JSExpression expression = ((JSExpressionStatement)statement).getExpression();
    assert expression instanceof JSXmlLiteralExpressionImpl : "Failed to parse as tag " + tagText;
    // The attribute is read back by name from the parsed tag, and the cast relies on the parser
    // producing this class for it.
    return (JSXmlAttributeImpl)((JSXmlLiteralExpressionImpl)expression).getAttribute(name);
  }

  @Override
  public String toString() {
    // Returns a fixed debug string, identical for every attribute regardless of name or value.
    return "PsiElement(XML_ATTRIBUTE)";
  }

  @Override
  @NotNull
  protected XmlAttributeDelegate createDelegate() {
    return new JSXmlAttributeImplDelegate();
  }

  /**
   * Routes the base class's attribute creation, used when attributes are set or edited, through
   * the static createAttribute above, so the resulting nodes are parsed in this element's
   * language.
   */
  private final class JSXmlAttributeImplDelegate extends XmlStubBasedAttributeBase.XmlStubBasedAttributeBaseDelegate {
    private JSXmlAttributeImplDelegate() {
      super(JSXmlAttributeImpl.this);
    }

    @Override
    protected @NotNull XmlAttribute createAttribute(@NotNull String name, @NotNull String value, @Nullable Character quoteStyle) {
      return JSXmlAttributeImpl.createAttribute(JSXmlAttributeImpl.this, name, value, quoteStyle);
    }
  }
}
