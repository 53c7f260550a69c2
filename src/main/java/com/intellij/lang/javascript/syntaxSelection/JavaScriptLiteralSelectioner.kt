/*
 * Offers the inside of a string, array or object literal, without its first and last characters,
 * as one selection step.
 */
package com.intellij.lang.javascript.syntaxSelection

import com.intellij.codeInsight.editorActions.ExtendWordSelectionHandlerBase
import com.intellij.lang.javascript.JSElementTypes
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.types.JSLiteralExpressionElementType
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.util.elementType
import com.intellij.util.SmartList

class JavaScriptLiteralSelectioner : ExtendWordSelectionHandlerBase() {

  override fun canSelect(e: PsiElement): Boolean {
    val type = e.elementType
    return type == JSTokenTypes.STRING_LITERAL ||
           type == JSTokenTypes.SINGLE_QUOTE_STRING_LITERAL ||
           type == JSElementTypes.ARRAY_LITERAL_EXPRESSION ||
           type == JSElementTypes.OBJECT_LITERAL_EXPRESSION
  }

  override fun select(e: PsiElement, editorText: CharSequence, cursorOffset: Int, editor: Editor): List<TextRange?> {
    val range = e.getTextRange()

    // Two characters or fewer, as in `''` or `[]`, leave nothing inside, so no range is offered.
    if (range.length <= 2) return emptyList()

    // A token inside a literal expression whose text is not a quoted string gets no range.
    if (e.parent.elementType is JSLiteralExpressionElementType && !StringUtil.isQuotedString(e.getText())) return emptyList()

    // For `'abc'` at offsets 10..15 this gives 11..14, the text abc.
    return SmartList(TextRange(range.startOffset + 1, range.endOffset - 1))
  }
}
