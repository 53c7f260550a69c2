/*
 * Backend-only service contract that decides whether a given file or directory, which may be null,
 * is acceptable for JavaScript indexing.
 */
package com.intellij.lang.javascript.index

import com.intellij.idea.AppModeAssertions
import com.intellij.openapi.components.service
import com.intellij.openapi.vfs.VirtualFile

interface JavaScriptIndexSupport {
  fun isAcceptableFile(fileOrDir: VirtualFile?): Boolean


  companion object {
    @JvmStatic
    val instance: JavaScriptIndexSupport
      get() {
        AppModeAssertions.assertBackend(true)
        return service<JavaScriptIndexSupport>()
      }
  }
}
