/*
 * Provides the XML-literal expression node whose element descriptor depends on the dialect. When
 * the computed language is ECMA_SCRIPT_L4, every tag gets the shared permissive descriptor;
 * otherwise the base delegate's lookup decides.
 */
package com.intellij.lang.javascript.psi.e4x.impl;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.flex.FlexSupportLoader;
import com.intellij.xml.XmlElementDescriptor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ES4XXmlLiteralExpressionImpl extends JSXmlLiteralExpressionImpl {
  public ES4XXmlLiteralExpressionImpl() {
    super(JSElementTypes.XML_LITERAL_EXPRESSION);
  }

  @Override
  protected @NotNull JSXmlLiteralExpressionImplDelegate createDelegate() {
    return new ES4XXmlLiteralExpressionImplDelegate();
  }

  private final class ES4XXmlLiteralExpressionImplDelegate extends JSXmlLiteralExpressionImplDelegate {
    @Override
    protected @Nullable XmlElementDescriptor computeElementDescriptor() {
      // The language is checked on each computation because getLanguage is calculated from the
      // element rather than stored on it.
      if (ES4XXmlLiteralExpressionImpl.this.getLanguage() == FlexSupportLoader.ECMA_SCRIPT_L4) {
        return ActionScriptXmlElementDescriptor.INSTANCE;
      }
      return super.computeElementDescriptor();
    }
  }
}
