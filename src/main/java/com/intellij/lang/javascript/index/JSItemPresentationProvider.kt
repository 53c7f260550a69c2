/*
 * Experimental extension point through which language-specific providers supply a display file
 * name; the companion asks each provider registered for the file's language in turn.
 */
package com.intellij.lang.javascript.index

import com.intellij.lang.LanguageExtension
import com.intellij.psi.PsiFile
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
interface JSItemPresentationProvider {

  fun getFileName(psiFile: PsiFile): String?

  companion object {
    val EP_NAME: LanguageExtension<JSItemPresentationProvider> = LanguageExtension<JSItemPresentationProvider>("JavaScript.itemPresentation")

    fun getFileName(psiFile: PsiFile): String? {
      for (extension in EP_NAME.allForLanguage(psiFile.getLanguage())) {
        val fileName = extension.getFileName(psiFile)
        // The first non-null answer wins, so provider order decides the result; null means no
        // provider named the file.
        if (fileName != null) {
          return fileName
        }
      }
      return null
    }
  }
}
