package com.intellij.lang.javascript.dialects

import com.intellij.lang.Language
import com.intellij.lang.javascript.BasicDialectDetector
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.LanguageSubstitutor

/**
 * A plain JavaScript file takes the dialect of the language level set for it (ECMAScript 6 by default).
 */
class JSLanguageLevelSubstitutor : LanguageSubstitutor() {
  /**
   * All the work is done by the detector, so the file and folder level settings it reads decide
   * the dialect here too.
   */
  override fun getLanguage(file: VirtualFile, project: Project): Language? = BasicDialectDetector.getLanguageDialect(file, project)
}
