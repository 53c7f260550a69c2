/*
 * Selects a computed property name together with its brackets, so in `{ [key]: 1 }` the range is
 * exactly `[key]`.
 */
package com.intellij.lang.javascript.syntaxSelection

import com.intellij.codeInsight.editorActions.ExtendWordSelectionHandlerBase
import com.intellij.lang.javascript.JSElementTypes
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.util.elementType

/**
 * `{ [e]: expression }` - here `[e]` is a computed property name.
 */
class JavaScriptComputedPropertyNameSelectioner : ExtendWordSelectionHandlerBase() {
  /**
   * Only property elements with a COMPUTED_NAME child qualify, and select returns nothing when
   * that child has no brackets.
   */
  override fun canSelect(e: PsiElement) =
    e.elementType in JSElementTypes.PROPERTIES && getComputedPropertyName(e) != null

  override fun select(e: PsiElement, editorText: CharSequence, cursorOffset: Int, editor: Editor): List<TextRange?> {
    val lBracket = getComputedPropertyName(e)?.node?.findChildByType(JSTokenTypes.LBRACKET) ?: return emptyList()
    val rBracket = getComputedPropertyName(e)?.node?.findChildByType(JSTokenTypes.RBRACKET) ?: return emptyList()
    // The range runs from the start of the first LBRACKET child to the end of the first RBRACKET
    // child of the computed name, so both brackets are included.
    return listOf(TextRange(lBracket.textRange.startOffset, rBracket.textRange.endOffset))
  }

  private fun getComputedPropertyName(e: PsiElement): PsiElement? = e.node.findChildByType(JSElementTypes.COMPUTED_NAME)?.psi
}
