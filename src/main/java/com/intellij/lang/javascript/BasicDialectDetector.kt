package com.intellij.lang.javascript

import com.intellij.lang.javascript.dialects.JSDialectsMappingsBase
import com.intellij.lang.javascript.dialects.JSLanguageLevel
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.FilePropertyKey
import com.intellij.psi.PsiFile

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

/**
 * Dialect lookups on virtual files: the file type gives the dialect, and plain JavaScript files take
 * the language level configured for them (per file or folder, through JSDialectsMappingsBase).
 */
object BasicDialectDetector {
  /**
   * The id of the language level set for a file or folder.
   */
  @JvmField
  val KEY: FilePropertyKey<String> = FilePropertyKey.createPersistentStringKey("JavaScript.LanguageLevel")

  @JvmField
  val JAVASCRIPT_FILE_TYPES_ARRAY: Array<FileType> = arrayOf(JavaScriptFileType, JSXFileType, FlowJSFileType)

  /**
   * Null when the file type is not one of a JS dialect.
   */
  @JvmStatic
  fun getLanguageDialect(file: VirtualFile, project: Project): JSLanguageDialect? {
    // Both safe casts give null instead of throwing, so a file type with no language, or a non-JS
    // language, returns null.
    val language = (file.fileType as? LanguageFileType)?.language as? JSLanguageDialect ?: return null
    // Identity check: only the base JavaScript language takes the configured level; every other
    // dialect is returned as it is.
    return if (language === JavascriptLanguage) getLanguageDialectForJSFile(file, project) else language
  }

  /**
   * Declared nullable, but as written it is never null, because getConfiguredJSVersion returns a
   * non-null dialect.
   */
  @JvmStatic
  fun getLanguageDialectForJSFile(file: VirtualFile, project: Project): JSLanguageDialect? =
    getConfiguredJSVersion(file, project)

  /**
   * Goes through originalFile so a non-physical copy of a file looks up the level of the file it
   * was copied from.
   */
  @JvmStatic
  fun getConfiguredJSVersion(file: PsiFile): JSLanguageDialect =
    getConfiguredJSVersion(file.originalFile.virtualFile, file.project)

  /**
   * A null file is passed on to the mappings as it is; with no mappings service registered, ofId
   * gets null.
   */
  @JvmStatic
  fun getConfiguredJSVersion(file: VirtualFile?, project: Project): JSLanguageDialect =
    getConfiguredJSLevel(file, project).dialect

  /**
   * The level set for the file or its nearest folder; the default level when none is set.
   */
  @JvmStatic
  fun getConfiguredJSLevel(file: VirtualFile?, project: Project): JSLanguageLevel =
    JSLanguageLevel.ofId(project.getService(JSDialectsMappingsBase::class.java)?.getMapping(file))
}
