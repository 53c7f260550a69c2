/*
 * Selects the contents of an argument list or TypeScript parameter list, without its parentheses.
 */
package com.intellij.lang.javascript.syntaxSelection

import com.intellij.codeInsight.editorActions.ExtendWordSelectionHandlerBase
import com.intellij.lang.javascript.JSElementTypes
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.typescript.BasicTypeScriptElementTypes
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.util.SmartList

class JavaScriptParameterListSelectioner : ExtendWordSelectionHandlerBase() {

  /**
   * Elements that have no AST node are rejected before their type is read.
   */
  override fun canSelect(e: PsiElement): Boolean =
    if (e.node == null) false else e.node.elementType.let { type -> type === JSElementTypes.ARGUMENT_LIST || type in BasicTypeScriptElementTypes.PARAMETER_LISTS }

  override fun select(e: PsiElement, editorText: CharSequence, cursorOffset: Int, editor: Editor): List<TextRange?> {
    val lPar = e.node.findChildByType(JSTokenTypes.LPAR) ?: return emptyList()
    val rPar = e.node.findChildByType(JSTokenTypes.RPAR) ?: return emptyList()

    // The range spans from the end of the first LPAR to the start of the first RPAR, so `(a, b)`
    // gives `a, b` and `()` gives an empty range.
    return SmartList(TextRange(lPar.textRange.endOffset, rPar.startOffset))
  }
}
