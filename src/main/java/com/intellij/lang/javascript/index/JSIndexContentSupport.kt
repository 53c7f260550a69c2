/*
 * Backend-only service contract that returns implicit element proxies for a file, grouped under
 * nullable string keys.
 */
package com.intellij.lang.javascript.index

import com.intellij.idea.AppModeAssertions
import com.intellij.openapi.components.service
import com.intellij.psi.PsiFile

interface JSIndexContentSupport {
  fun getImplicitElements(file: PsiFile): Map<String?, Collection<JSElementProxy>>

  companion object {
    @JvmStatic
    val instance: JSIndexContentSupport
      get() {
        // Runs the backend-mode check on each access, before resolving the registered service.
        AppModeAssertions.assertBackend(true)
        return service<JSIndexContentSupport>()
      }
  }
}
