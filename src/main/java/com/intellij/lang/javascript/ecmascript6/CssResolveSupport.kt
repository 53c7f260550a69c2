/*
 * Defines a service that passes a stylesheet's CSS classes to a JavaScript resolve processor.
 */
package com.intellij.lang.javascript.ecmascript6

import com.intellij.idea.AppModeAssertions
import com.intellij.lang.javascript.psi.resolve.processors.JSResolveProcessor
import com.intellij.openapi.components.service
import com.intellij.psi.css.StylesheetFileMarker

interface CssResolveSupport {
  fun processCssClasses(stylesheetFile: StylesheetFileMarker, processor: JSResolveProcessor)

  companion object {
    @JvmStatic
    fun getInstance(): CssResolveSupport {
      // The backend-mode assertion runs on every lookup, before the service is fetched.
      AppModeAssertions.assertBackend(true)
      return service()
    }
  }
}
