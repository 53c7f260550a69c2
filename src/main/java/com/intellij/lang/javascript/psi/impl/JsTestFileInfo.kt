/*
 * Lazily works out, and caches per JS file, whether the file name marks it as a test; clearCaches
 * forces the next call to recompute.
 */
package com.intellij.lang.javascript.psi.impl

import com.intellij.lang.javascript.psi.JSFile
import java.util.regex.Pattern

class JsTestFileInfo(private val jsFile: JSFile) {
  private var isNamedAsTest: Boolean? = null

  fun isNamedAsTest(): Boolean {
    var isTest = isNamedAsTest
    if (isTest == null) {
      isTest = isTestFileName(jsFile.name)
      isNamedAsTest = isTest
    }

    return isTest
  }

  fun clearCaches() {
    isNamedAsTest = null
  }

  companion object {
    /**
     * Matches suffixes such as .test.js, .spec.mjs or .cy.tsx. The end anchor means only the end
     * of the name matters.
     */
    private val JS_TEST_FILE_NAMES_PATTERN: Pattern = Pattern.compile("""\.(spec|test|cy)\.m?(js|ts)x?$""")

    fun isTestFileName(fileName: String): Boolean = JS_TEST_FILE_NAMES_PATTERN.matcher(fileName).find()
  }
}
