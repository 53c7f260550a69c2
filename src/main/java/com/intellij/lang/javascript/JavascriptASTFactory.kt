/*
 * Supplies AST nodes for the E4X XML parts of JavaScript trees, mapping three element types to
 * their own composite classes.
 */
package com.intellij.lang.javascript

import com.intellij.lang.ASTFactory
import com.intellij.lang.javascript.psi.e4x.impl.ES4XXmlLiteralExpressionImpl
import com.intellij.lang.javascript.psi.e4x.impl.JSXmlAttributeValueImpl
import com.intellij.lang.javascript.psi.e4x.impl.JSXmlTextImpl
import com.intellij.psi.impl.source.tree.CompositeElement
import com.intellij.psi.tree.IElementType

class JavascriptASTFactory : ASTFactory() {
  override fun createComposite(type: IElementType): CompositeElement? {
    // Every other type falls through to the base ASTFactory, so this factory changes only these
    // three cases.
    return when (type) {
      JSElementTypes.XML_LITERAL_EXPRESSION -> ES4XXmlLiteralExpressionImpl()
      JSElementTypes.XML_TEXT -> JSXmlTextImpl()
      JSElementTypes.XML_ATTRIBUTE_VALUE -> JSXmlAttributeValueImpl()
      else -> super.createComposite(type)
    }
  }
}
