/*
 * Service contract for judging whether a file's content is minified, with a lookup that works only
 * in backend mode.
 */
package com.intellij.lang.javascript

import com.intellij.codeWithMe.ClientId
import com.intellij.idea.AppModeAssertions
import com.intellij.openapi.application.ApplicationManager
import com.intellij.psi.PsiFile

interface JSMinifiedFileUtilSupport {
  fun isFileContentMinified(file: PsiFile): Boolean

  companion object {
    @JvmStatic
    val instance: JSMinifiedFileUtilSupport
      get() {
        AppModeAssertions.assertBackend(true)

        val sc = JSMinifiedFileUtilSupport::class.java
        // A missing registration throws with the class name, its classloader and the current
        // client id, to aid diagnosis.
        return ApplicationManager.getApplication().getService(sc)
               ?: throw RuntimeException("Cannot find service ${sc.name} (classloader=${sc.classLoader}, client=${ClientId.currentOrNull})")
      }
  }
}
