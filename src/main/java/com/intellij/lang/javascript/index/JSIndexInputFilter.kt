package com.intellij.lang.javascript.index

import com.intellij.lang.javascript.JSLanguageDialect
import com.intellij.lang.javascript.JSMinifiedFileIndexingProvider
import com.intellij.lang.javascript.JSMinifiedFileUtilSupport
import com.intellij.psi.PsiManager
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.IndexedFile

/**
 * The files the JavaScript indexes take: those of a JavaScript dialect, except minified ones that no
 * [JSMinifiedFileIndexingProvider] asks to index.
 */
object JSIndexInputFilter : FileBasedIndex.InputFilter {
  override fun acceptInput(file: IndexedFile): Boolean {
    // A file without PSI can't be indexed and is rejected.
    val psiFile = PsiManager.getInstance(file.project).findFile(file.file) ?: return false
    if (psiFile.language !is JSLanguageDialect) return false
    // Providers are asked only about minified files, and a yes from any one of them is enough.
    return !JSMinifiedFileUtilSupport.instance.isFileContentMinified(psiFile) ||
           JSMinifiedFileIndexingProvider.EP_NAME.extensionList.any { it.shouldIndexMinifiedFile(file.file) }
  }
}
