/*
 * Builds PSI files, composite nodes and PSI elements for JavaScript syntax trees.
 */
package com.intellij.lang.javascript

import com.intellij.extapi.psi.ASTWrapperPsiElement
import com.intellij.lang.ASTNode
import com.intellij.lang.Language
import com.intellij.lang.javascript.psi.impl.JSFileImpl
import com.intellij.lang.javascript.psi.jsdoc.impl.JSDocCommentImpl
import com.intellij.lang.javascript.types.PsiGenerator
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.source.tree.CompositeElement
import com.intellij.psi.tree.IElementType

class JavaScriptElementFactory : BasicJavaScriptElementFactory {
  override fun createFile(viewProvider: FileViewProvider, language: Language): PsiFile = JSFileImpl(viewProvider, language)
  /**
   * Only XML text and XML attribute values get a composite from the shared JavascriptASTFactory;
   * every other type gives null.
   */
  override fun createComposite(type: IElementType): CompositeElement? =
    if (type === JSElementTypes.XML_TEXT || type === JSElementTypes.XML_ATTRIBUTE_VALUE) ourAstFactory.createComposite(type)
    else null

  /**
   * Checks in order. XML literal nodes must already be PSI and are returned themselves, otherwise
   * an AssertionError is thrown. PsiGenerator types build their own PSI unless construct gives
   * null. Doc comments get JSDocCommentImpl, and anything else is wrapped in ASTWrapperPsiElement.
   */
  override fun createElement(node: ASTNode): PsiElement {
    val elementType = node.elementType
    if (JSElementTypes.XML_LITERAL_EXPRESSION === elementType) {
      return node as? PsiElement ?: throw AssertionError("Literal must be PsiElement but was: $node (${node.javaClass})")
    }
    if (elementType is PsiGenerator<*>) {
      val psi = elementType.construct(node)
      if (psi != null) return psi
    }
    if (elementType === JSElementTypes.DOC_COMMENT) return JSDocCommentImpl(node)
    return ASTWrapperPsiElement(node)
  }

  private companion object {
    val ourAstFactory = JavascriptASTFactory()
  }
}
