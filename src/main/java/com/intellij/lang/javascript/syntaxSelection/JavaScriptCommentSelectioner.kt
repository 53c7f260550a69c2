/*
 * Extends selection between JavaScript doc comments and the declarations they document. For a
 * named element or var statement, select returns one whole-line range that runs from the first
 * non-whitespace node after its doc comment to the end of the declaration. For a JavaScript
 * comment, it keeps the base word ranges and adds a whole-line range reaching the end of a
 * declaration that follows the comment.
 */
package com.intellij.lang.javascript.syntaxSelection

import com.intellij.codeInsight.editorActions.wordSelection.AbstractWordSelectioner
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.JavascriptLanguage
import com.intellij.lang.javascript.documentation.JSDocumentationUtils
import com.intellij.lang.javascript.psi.JSNamedElement
import com.intellij.lang.javascript.psi.JSVarStatement
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.PsiTreeUtil

class JavaScriptCommentSelectioner : AbstractWordSelectioner() {

  override fun canSelect(e: PsiElement) =
    e is PsiComment && e.getLanguage().isKindOf(JavascriptLanguage) || e is JSNamedElement || e is JSVarStatement

  override fun select(e: PsiElement, editorText: CharSequence, cursorOffset: Int, editor: Editor): List<TextRange> {
    if (e is JSNamedElement || e is JSVarStatement) {
      // Returns nothing if there is no doc comment, or if the comment belongs to another element.
      val comment: PsiComment = JSDocumentationUtils.findDocComment(e)
                                ?: return emptyList()

      // If named element has a doc comment then its comment will be included in selection
      if (e == JSDocumentationUtils.findAssociatedElement(comment)) {
        // Only one whitespace node is skipped, so the range starts at whatever node comes after
        // it.
        var node = comment.nextSibling.node
        if (node.elementType == JSTokenTypes.WHITE_SPACE) {
          node = node.treeNext
        }
        return expandToWholeLine(editorText, TextRange(node.textRange.startOffset, e.getTextRange().endOffset))
      }
      return emptyList()
    }

    val ranges: MutableList<TextRange> = super.select(e, editorText, cursorOffset, editor)

    if (e is PsiComment) {
      // if comment is followed by the code
      var next = PsiTreeUtil.nextLeaf(e)
      if (next is PsiWhiteSpace) {
        next = next.nextSibling
      }

      // ranges[0] supplies the start offset, so an empty base result adds nothing. A comment at
      // offset 40 followed by a declaration that ends at 90 gives 40..90, widened to whole lines.
      if ((next is JSNamedElement || next is JSVarStatement) && !ranges.isEmpty()) {
        // expand comment selection to the whole line
        val rangeToCheck = TextRange(ranges[0].startOffset, next.getTextRange().endOffset)
        val selectionRange: List<TextRange> = expandToWholeLine(editorText, rangeToCheck)
        ranges.addAll(selectionRange)
      }
    }

    return ranges
  }
}
