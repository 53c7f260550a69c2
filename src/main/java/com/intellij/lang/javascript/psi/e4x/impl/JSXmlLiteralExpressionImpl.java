/*
 * Implements an XML literal expression as an XML tag that also acts as a JS expression. JS
 * visitors reach it through visitJSXmlLiteralExpression, other visitors see the tag, and
 * replacement goes through JS helpers. The language is calculated per element. The string value,
 * property name, significant value, indexing data and namespace descriptor are all null, the
 * expression kind is always XML, and the value comes from the inherited getValue_2.
 */
package com.intellij.lang.javascript.psi.e4x.impl;

import com.intellij.javascript.advancedSettings.JSAdvancedSettingsKt;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpressionKind;
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSElementImpl;
import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.impl.source.xml.XmlTagImpl;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.IncorrectOperationException;
import com.intellij.xml.XmlNSDescriptor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSXmlLiteralExpressionImpl extends XmlTagImpl
  implements JSXmlLiteralExpression
{
	public JSXmlLiteralExpressionImpl(IElementType type) {
		super(type);
	}

  @Override
	public XmlNSDescriptor getNSDescriptor(final String namespace, final boolean strict) {
		return null;
	}

  @Override
  @Nullable
	public String getStringValue() {
    return null;
	}

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // JS visitors need the JS-specific callback, while non-JS visitors get the plain XML tag
    // dispatch from XmlTagImpl.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSXmlLiteralExpression(this);
    } else {
      super.accept(visitor);
    }
  }

  @Override
  public @Nullable String getValueAsPropertyName() {
    return null;
  }

  @Override
  public PsiElement replace(@NotNull final PsiElement newElement) throws IncorrectOperationException {
    // Generic PSI replacement uses the JS parent-replacement helper, while the typed overload
    // below replaces the node as an expression.
    return JSElementImpl.replaceInParent(this, newElement);
  }

  @Override
  public JSExpression replace(@NotNull final JSExpression newExpr) {
    return JSChangeUtil.replaceExpression(this, newExpr);
  }

  @Override
  public @Nullable JSElementIndexingData getIndexingData() {
    return null;
  }

  @Override
  @Nullable
  public String getSignificantValue() {
    return null;
  }

  @Override
  @NotNull
  public Language getLanguage() {
    return DialectDetector.calculateJSLanguage(this);
  }

  @NotNull
  @Override
  public String getNamespaceByPrefix(String prefix) {
    // A null or empty prefix resolves to a fixed HTML namespace string, so unprefixed tags in
    // literals fall in that namespace; prefixed tags use the normal XML lookup.
    return StringUtil.isEmpty(prefix) ? "http://www.w3.org/1999/html" : super.getNamespaceByPrefix(prefix);
  }

  @NotNull
  @Override
  public JSLiteralExpressionKind getExpressionKind(boolean computeExactNumericKind) {
    return JSLiteralExpressionKind.XML;
  }

  @Override
  protected @NotNull JSXmlLiteralExpressionImplDelegate createDelegate() {
    return new JSXmlLiteralExpressionImplDelegate();
  }

  /**
   * Public and non-final so that subclasses can override descriptor computation, as the ES4X
   * literal does.
   */
  public class JSXmlLiteralExpressionImplDelegate extends XmlTagImpl.XmlTagImplDelegate {
    protected JSXmlLiteralExpressionImplDelegate() {
      super(JSXmlLiteralExpressionImpl.this);
    }
  }

  @Override
  public boolean skipValidation() {
    // Follows the same rule as attribute values: validation is also turned off when the advanced
    // JSX annotator setting is disabled.
    return super.skipValidation() || !JSAdvancedSettingsKt.isJsxAdvancedAnnotatorEnabled();
  }

  @NotNull
  @Override
  public Object getValue() {
    // The expression value is taken directly from the inherited getValue_2.
    return super.getValue_2();
  }
}
