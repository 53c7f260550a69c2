/*
 * Exposes an application service that reports whether stub element gists are used and returns gist
 * data for stub-based PSI elements.
 */
package com.intellij.lang.javascript.index.gist

import com.intellij.extapi.psi.StubBasedPsiElementBase
import com.intellij.idea.AppModeAssertions
import com.intellij.openapi.components.service

interface JSStubElementGistSupport {
  fun useStubElementGists(): Boolean

  fun getGistData(psi: StubBasedPsiElementBase<*>): Any?

  companion object {
    @JvmStatic
    val instance: JSStubElementGistSupport
      get() {
        // Runs on every access to the property, before the service lookup.
        AppModeAssertions.assertBackend(true)
        return service()
      }
  }
}
