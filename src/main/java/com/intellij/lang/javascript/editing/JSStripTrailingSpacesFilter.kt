/*
 * Keeps trailing-space stripping out of template literals: the factory supplies the filter for any
 * language that is a kind of JavaScript, and the filter disables the text range of each template
 * expression it finds.
 */
package com.intellij.lang.javascript.editing

import com.intellij.lang.Language
import com.intellij.lang.javascript.JSElementTypes
import com.intellij.lang.javascript.JavascriptLanguage
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.impl.PsiBasedStripTrailingSpacesFilter
import com.intellij.psi.PsiFile
import com.intellij.psi.SyntaxTraverser

/**
 * Filter to avoid changing content of multi-line template literals.
 */
private class JSStripTrailingSpacesFilter(document: Document) : PsiBasedStripTrailingSpacesFilter(document) {
  override fun process(psiFile: PsiFile) {
    // Walks the whole PSI tree of the file, so nested templates are found too; whitespace inside a
    // multi-line template belongs to the string value.
    SyntaxTraverser.psiTraverser(psiFile)
      .filterTypes { it === JSElementTypes.STRING_TEMPLATE_EXPRESSION }
      .forEach { disableRange(it.textRange, false) }
  }
}

class JSStripTrailingSpacesFilterFactory : PsiBasedStripTrailingSpacesFilter.Factory() {
  override fun createFilter(document: Document): PsiBasedStripTrailingSpacesFilter = JSStripTrailingSpacesFilter(document)

  override fun isApplicableTo(language: Language): Boolean = language.isKindOf(JavascriptLanguage)
}
