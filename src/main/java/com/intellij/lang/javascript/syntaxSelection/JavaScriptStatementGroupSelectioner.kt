/*
 * Selects the whole lines between the braces of a block statement or ActionScript class, leaving
 * out the lines that hold the braces.
 */
package com.intellij.lang.javascript.syntaxSelection

import com.intellij.codeInsight.editorActions.ExtendWordSelectionHandlerBase
import com.intellij.lang.actionscript.BasicActionScriptElementTypes
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.types.JSBlockStatementElementType
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.util.SmartList
import com.intellij.util.text.CharArrayUtil

class JavaScriptStatementGroupSelectioner : ExtendWordSelectionHandlerBase() {
  override fun canSelect(e: PsiElement): Boolean =
    if (e.node == null) false else e.node.elementType.let { type -> type is JSBlockStatementElementType || type === BasicActionScriptElementTypes.ACTIONSCRIPT_CLASS }

  override fun select(e: PsiElement, editorText: CharSequence, cursorOffset: Int, editor: Editor): List<TextRange?> {
    val lBrace = e.node.findChildByType(JSTokenTypes.LBRACE) ?: return emptyList()
    val rBrace = e.node.findChildByType(JSTokenTypes.RBRACE) ?: return emptyList()

    // Moves from just after `{` to the next newline, then past any run of newlines, which lands on
    // the first body line.
    var start = CharArrayUtil.shiftForwardUntil(editorText, lBrace.textRange.endOffset, "\n")
    start = CharArrayUtil.shiftForward(editorText, start, "\n")

    // Scans back from `}` to the last newline before it. The range's end + 1 then includes that
    // newline.
    val end = CharArrayUtil.shiftBackwardUntil(editorText, rBrace.textRange.startOffset, "\n")

    // For `{`, newline, `  a;`, newline, `}` the start is 2 and the end is 6, which gives 2..7. A
    // body on the brace line gives an end no greater than the start, so nothing is offered.
    if (end > start) {
      return SmartList(TextRange(start, end + 1))
    }
    return emptyList()
  }
}
