/*
 * Forwards a reference-resolve request to whichever implementation of this interface is registered
 * as a project-level service for the reference's project. It returns that implementation's
 * results, which may be null.
 */
package com.intellij.lang.javascript.ecmascript6

import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.ResolveResult
import kotlin.jvm.JvmStatic
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
interface TypeScriptServiceResolveFacade {
  fun doResolve(ref: JSReferenceExpression, referencedName: String, incompleteCode: Boolean): Array<ResolveResult>?

  companion object {

    @JvmStatic
    fun resolve(ref: JSReferenceExpression, referencedName: String, incompleteCode: Boolean): Array<ResolveResult>? {
      return getInstance(ref.project).doResolve(ref, referencedName, incompleteCode)
    }

    // The service is looked up again on every call, because nothing is cached here.
    private fun getInstance(project: Project): TypeScriptServiceResolveFacade = project.service<TypeScriptServiceResolveFacade>()

  }
}
