package com.intellij.lang.javascript.ecmascript6

import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.psi.ResolveResult

/**
 * The facade where no TypeScript compiler service runs beside the plug-in: the service resolves nothing, so every
 * reference goes on to the plug-in's own resolve.
 */
class TypeScriptNoServiceResolveFacade : TypeScriptServiceResolveFacade {
  override fun doResolve(ref: JSReferenceExpression, referencedName: String, incompleteCode: Boolean): Array<ResolveResult>? = null
}
