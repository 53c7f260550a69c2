package com.intellij.lang.javascript.index

import com.intellij.lang.javascript.documentation.JSDocumentationUtils
import com.intellij.lang.javascript.flow.FlowJSAnnotation
import com.intellij.lang.javascript.psi.JSModuleStatusOwner
import com.intellij.lang.javascript.psi.stubs.impl.JSFileCachedData
import com.intellij.openapi.util.io.FileUtilRt
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiFile
import java.util.regex.Pattern

object JSPragmaFlags {

  const val JSX_PRAGMA: String = "@jsx"
  const val JSX_FRAG_PRAGMA: String = "@jsxFrag"

  const val JSX_IMPORT_SOURCE_PRAGMA: String = "@jsxImportSource"

  const val FLOW_PRAGMA: String = "@flow"
  const val FLOW_DISABLE_PRAGMA: String = "@noflow"

  const val USE_CLIENT_DIRECTIVE: String = "use client"
  const val USE_SERVER_DIRECTIVE: String = "use server"

  const val USE_NO_MEMO_DIRECTIVE: String = "use no memo"
  const val USE_MEMO_DIRECTIVE: String = "use memo"

  const val USE_STRICT_DIRECTIVE: String = "use strict"
  const val USE_BABEL_DIRECTIVE: String = "use babel"
  const val USE_ASM_DIRECTIVE: String = "use asm"

  const val USE_CACHE_DIRECTIVE: String = "use cache"

  fun parseFlags(file: PsiFile, comment: PsiComment, cachedData: JSFileCachedData) {
    // Every key in the pattern map begins with '@', so comments without it are skipped before the
    // Flow check or any regex work.
    if (!comment.textContains('@')) return

    if (FlowJSAnnotation.isFlowComment(comment)) {
      cachedData.addPragmaFlag(FLOW_PRAGMA, "")
      val name = file.name
      val extension = FileUtilRt.getExtension(name)
      if ("mjs" == extension) {
        cachedData.applyModuleStatus(JSModuleStatusOwner.ModuleStatus.ES6)
      }
      else if ("cjs" == extension) {
        cachedData.applyModuleStatus(JSModuleStatusOwner.ModuleStatus.COMMONJS)
      }
      return
    }

    val rawText = comment.getText()
    for ((key, value) in patterns) {
      // mapOf keeps insertion order, so '@jsx' is tested before '@jsxFrag' and '@jsxImportSource'.
      // The trailing space stops '@jsx ' from matching inside those longer keys.
      if (rawText.contains(key + " ")) {
        val text = StringUtil.trim(JSDocumentationUtils.unwrapCommentDelimiters(rawText))
        val matcher = value.matcher(text)
        if (!matcher.matches()) return
        val result = matcher.group(1)
        // For example, the text '@jsx h extra' captures 'h', and the flag '@jsx' is stored with
        // the value 'h'.
        if (!StringUtil.isEmpty(result)) {
          cachedData.addPragmaFlag(key, result)
        }
        return
      }
    }
  }

  // /** @jsx hidden.HDPS.x **/
  private val JSX_PRAGMA_PATTERN: Pattern = Pattern.compile("^" + JSX_PRAGMA + "\\s+(\\S+)\\s*.*")
  private val JSX_FRAGMENT_PRAGMA_PATTERN: Pattern = Pattern.compile("^" + JSX_FRAG_PRAGMA + "\\s+(\\S+)\\s*.*")
  private val JSX_IMPORT_SOURCE_PATTERN: Pattern = Pattern.compile("^" + JSX_IMPORT_SOURCE_PRAGMA + "\\s+(\\S+)\\s*.*")

  private val patterns: Map<String, Pattern> = mapOf<String, Pattern>(
    JSX_PRAGMA to JSX_PRAGMA_PATTERN,
    JSX_FRAG_PRAGMA to JSX_FRAGMENT_PRAGMA_PATTERN,
    JSX_IMPORT_SOURCE_PRAGMA to JSX_IMPORT_SOURCE_PATTERN
  )
}
