/*
 * Provides the application service that returns indexing data for a holder.
 */
package com.intellij.lang.javascript.psi

import com.intellij.idea.AppModeAssertions
import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData
import com.intellij.openapi.components.service
import kotlin.jvm.JvmStatic

interface JSIndexingDataHolderSupport {
  fun getIndexingData(indexingDataHolder: JSIndexingDataHolder): JSElementIndexingData?

  companion object {
    @JvmStatic
    fun getInstance(): JSIndexingDataHolderSupport {
      // The backend-mode assertion runs before the service lookup on every call.
      AppModeAssertions.assertBackend(true)
      return service<JSIndexingDataHolderSupport>()
    }
  }
}
