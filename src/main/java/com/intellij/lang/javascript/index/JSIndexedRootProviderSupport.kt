/*
 * Backend-only service contract that supplies the search scope used when resolving JavaScript
 * symbols within a project.
 */
package com.intellij.lang.javascript.index

import com.intellij.idea.AppModeAssertions
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope

interface JSIndexedRootProviderSupport {
  fun getJavaScriptSymbolsResolveScope(project: Project): GlobalSearchScope

  companion object {
    @JvmStatic
    val instance: JSIndexedRootProviderSupport
      get() {
        // Runs the backend-mode check on every access, before the service lookup.
        AppModeAssertions.assertBackend(true)
        return service<JSIndexedRootProviderSupport>()
      }
  }
}
