/*
 * Routes type queries for a PSI element to the project's TypeScriptCompilerEvaluationFacade
 * service. Both methods return null for whole files and embedded-content elements without looking
 * up the service. getResultFromService also returns null when the facade reports no engine
 * enabled, while getTSTypeFromService asks the facade without that check.
 */
package com.intellij.lang.javascript.psi.resolve

import com.intellij.javascript.typeEngine.JSServicePoweredTypeEngineUsageContext
import com.intellij.javascript.types.TSType
import com.intellij.lang.javascript.psi.JSEmbeddedContent
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.typescript.resolve.TypeScriptCompilerEvaluationFacade
import com.intellij.openapi.components.service
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

object JSServicePoweredTypeEngineEvaluator {

  fun getResultFromService(element: PsiElement, usageContext: JSServicePoweredTypeEngineUsageContext): JSType? {
    if (element is PsiFile || element is JSEmbeddedContent) return null
    val project = element.project
    val service = project.service<TypeScriptCompilerEvaluationFacade>()
    // When isAnyEnabled is false the facade is never queried, so callers get the same null as for
    // an element with no type.
    if (!service.isAnyEnabled) return null
    return service.getTypeFromService(element, usageContext)
  }

  fun getTSTypeFromService(element: PsiElement): TSType? {
    if (element is PsiFile || element is JSEmbeddedContent) return null
    val project = element.project
    val service = project.service<TypeScriptCompilerEvaluationFacade>()
    return service.getTSTypeFromService(element)
  }
}
