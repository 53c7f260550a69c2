/*
 * Builds nested selection ranges for template literals, from the outer tagged template down to
 * each `${...}` substitution. A tagged template adds its own range and then descends to its string
 * template child. The template then adds its whole range, its inside without backticks, and one
 * range for each substitution.
 */
package com.intellij.lang.javascript.syntaxSelection

import com.intellij.codeInsight.editorActions.ExtendWordSelectionHandlerBase
import com.intellij.lang.javascript.JSElementTypes
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.UnfairTextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IElementType
import com.intellij.psi.util.elementType

class JavaScriptStringTemplateSelectioner : ExtendWordSelectionHandlerBase() {
  override fun canSelect(e: PsiElement): Boolean {
    val type: IElementType? = if (e.node == null) null else e.node.elementType
    return type === JSElementTypes.STRING_TEMPLATE_EXPRESSION ||
           type === JSElementTypes.TAGGED_TEMPLATE_EXPRESSION
  }

  override fun select(e: PsiElement, editorText: CharSequence, cursorOffset: Int, editor: Editor): List<TextRange> {
    var element = e
    val result = ArrayList<TextRange>()

    // When e is the template inside a tagged template, the enclosing tagged range is added first.
    if (element.parent.elementType === JSElementTypes.TAGGED_TEMPLATE_EXPRESSION) {
      result.add(element.parent.textRange)
    }

    if (element.elementType === JSElementTypes.TAGGED_TEMPLATE_EXPRESSION) {
      result.add(element.textRange)
      // A tagged template with no string template child stops after its own range.
      element = getStringTemplateExpression(element) ?: return result
    }

    result.add(element.textRange)
    // UnfairTextRange accepts a start past the end, which a template too short to have an inside
    // would produce.
    result.add(UnfairTextRange(element.textRange.startOffset + 1, element.textRange.endOffset - 1))

    var lBracket = element.node.findChildByType(JSTokenTypes.DOLLAR)
    var rBracket = element.node.findChildByType(JSTokenTypes.RBRACE)

    while (lBracket != null && rBracket != null) {
      result.add(UnfairTextRange(lBracket.textRange.startOffset, rBracket.textRange.endOffset))

      // Each DOLLAR is searched from the previous RBRACE, and each RBRACE from that DOLLAR. For
      // `a${x}b${y}` this gives ${x} and then ${y}, and the loop ends when either token is
      // missing.
      lBracket = element.node.findChildByType(JSTokenTypes.DOLLAR, rBracket)
      rBracket = element.node.findChildByType(JSTokenTypes.RBRACE, lBracket)
    }

    return result
  }

  private fun getStringTemplateExpression(e: PsiElement): PsiElement? =
    e.node.findChildByType(JSElementTypes.STRING_TEMPLATE_EXPRESSION)?.psi
}
