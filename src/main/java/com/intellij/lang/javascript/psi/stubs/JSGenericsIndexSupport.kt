/*
 * Backend-only application service that finds the JSDoc comment declaring generic parameters for a
 * namespace within a search scope. The static helpers wrap it: the file variant narrows the scope
 * to that single file, and the scope variant keeps only the first element of each generic
 * parameter pair.
 */
package com.intellij.lang.javascript.psi.stubs

import com.intellij.idea.AppModeAssertions
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment
import com.intellij.openapi.components.service
import com.intellij.psi.PsiFile
import com.intellij.psi.search.GlobalSearchScope

/**
 * Application service; [instance] may only be requested on the backend.
 */
interface JSGenericsIndexSupport {
  companion object {
    @JvmStatic
    val instance: JSGenericsIndexSupport
      get() {
        AppModeAssertions.assertBackend(true)
        return service<JSGenericsIndexSupport>()
      }

    @JvmStatic
    fun findGenericParameters(namespace: String, file: PsiFile): List<String>? {
      return findGenericParameters(namespace, GlobalSearchScope.fileScope(file))
    }

    @JvmStatic
    fun findGenericParameters(namespace: String, scope: GlobalSearchScope): List<String>? {
      // Yields null when no comment is found or its genericParameters is null.
      return instance.findGenericParametersComment(namespace, scope)?.genericParameters?.map { it.first }
    }
  }

  fun findGenericParametersComment(namespace: String, scope: GlobalSearchScope): JSDocComment?
}
