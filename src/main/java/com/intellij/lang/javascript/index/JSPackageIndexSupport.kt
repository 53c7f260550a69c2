/*
 * Backend-only service contract that walks the indexed elements of a package, optionally narrowed
 * to one target name and a search scope, and feeds them to a processor.
 */
package com.intellij.lang.javascript.index

import com.intellij.idea.AppModeAssertions
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope

interface JSPackageIndexSupport {
  fun processElementsInScope(
    packageName: String,
    targetName: String?,
    processor: PackageElementsProcessor?,
    searchScope: GlobalSearchScope?,
    project: Project?,
  ): Boolean

  companion object {
    @JvmStatic
    val instance: JSPackageIndexSupport
      get() {
        // The backend-mode check comes before each service lookup.
        AppModeAssertions.assertBackend(true)
        return service<JSPackageIndexSupport>()
      }
  }
}
