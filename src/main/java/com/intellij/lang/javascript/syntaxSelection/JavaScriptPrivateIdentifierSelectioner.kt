/*
 * Accepts private identifier leaf tokens for word selection and sets the minimal range length to
 * the identifier's full text length.
 */
package com.intellij.lang.javascript.syntaxSelection

import com.intellij.codeInsight.editorActions.wordSelection.AbstractWordSelectioner
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.LeafPsiElement

class JavaScriptPrivateIdentifierSelectioner : AbstractWordSelectioner() {
    override fun canSelect(e: PsiElement): Boolean =
        e is LeafPsiElement && e.elementType === JSTokenTypes.PRIVATE_IDENTIFIER

    /**
     * For `#count` this returns 6.
     */
    override fun getMinimalTextRangeLength(element: PsiElement, text: CharSequence, cursorOffset: Int): Int =
        element.textLength
}
