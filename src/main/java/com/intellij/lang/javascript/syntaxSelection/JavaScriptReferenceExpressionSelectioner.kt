/*
 * Selects a called member name together with its argument list, so for `obj.run(1, 2)` the range
 * is `run(1, 2)`.
 */
package com.intellij.lang.javascript.syntaxSelection

import com.intellij.codeInsight.editorActions.ExtendWordSelectionHandlerBase
import com.intellij.lang.javascript.psi.JSArgumentList
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement

class JavaScriptReferenceExpressionSelectioner : ExtendWordSelectionHandlerBase() {

  override fun canSelect(e: PsiElement): Boolean = e is JSReferenceExpression

  override fun select(e: PsiElement, editorText: CharSequence, cursorOffset: Int, editor: Editor): List<TextRange> {
    val expr = e as JSReferenceExpression
    val sibling = expr.nextSibling
    val refName = expr.referenceNameElement
    // Both a reference name element and a directly following JSArgumentList sibling are needed. A
    // plain reference that is not called yields no range.
    if (refName != null && sibling is JSArgumentList) {
      return listOf(TextRange(refName.textRange.startOffset, sibling.textRange.endOffset))
    }

    return emptyList()
  }
}
