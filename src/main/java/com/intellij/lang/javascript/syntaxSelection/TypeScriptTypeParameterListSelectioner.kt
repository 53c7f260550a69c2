/*
 * Lets the editor's extend-selection action grow a selection to span both the name and the type
 * parameter list of a named element that owns such a list. canSelect picks out those elements, and
 * select returns one combined range.
 */
package com.intellij.lang.javascript.syntaxSelection

import com.intellij.codeInsight.editorActions.ExtendWordSelectionHandlerBase
import com.intellij.lang.javascript.psi.JSNamedElement
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import kotlin.math.max
import kotlin.math.min

class TypeScriptTypeParameterListSelectioner : ExtendWordSelectionHandlerBase() {
  override fun canSelect(e: PsiElement): Boolean {
    return e is TypeScriptTypeParameterListOwner && e is JSNamedElement
  }

  override fun select(e: PsiElement,
                      editorText: CharSequence,
                      cursorOffset: Int,
                      editor: Editor): List<TextRange> {
    // These smart-cast e to both interfaces; canSelect already checked both types, so the casts do
    // not fail for elements it accepted.
    e as TypeScriptTypeParameterListOwner
    e as JSNamedElement
    // An element with no type parameter list or no name identifier offers no range at all.
    val typeParameterList = e.typeParameterList ?: return emptyList()
    val nameIdentifier = e.nameIdentifier ?: return emptyList()

    // The range runs from whichever part starts first to whichever ends last. For `Foo<T>` with
    // the name at 6..9 and the list at 9..12, it yields 6..12.
    val textRange = TextRange(min(typeParameterList.textRange.startOffset, nameIdentifier.textRange.startOffset),
                              max(typeParameterList.textRange.endOffset, nameIdentifier.textRange.endOffset))
    return listOf(textRange)
  }
}
