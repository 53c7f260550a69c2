/*
 * Declares how callers query a TypeScript type service. Types can be returned as compiler TSType
 * or converted to JSType, where a usage context defaults to DEFAULT for plain types and
 * CONTEXTUAL_TYPES for contextual ones. The interface also covers completion symbols at a document
 * offset and the resolved signature of a call.
 */
package com.intellij.lang.typescript.resolve

import com.intellij.javascript.typeEngine.JSServicePoweredTypeEngineUsageContext
import com.intellij.javascript.types.TSSymbol
import com.intellij.javascript.types.TSType
import com.intellij.lang.javascript.psi.JSCallLikeExpression
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSType
import com.intellij.psi.PsiElement

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
interface TypeScriptCompilerEvaluationFacade {
  /**
   * The Experimental marker applies to the getter only.
   */
  val isAnyEnabled: Boolean
    @ApiStatus.Experimental
    get

  fun getTSTypeFromService(element: PsiElement): TSType?

  fun getTypeFromService(element: PsiElement, usageContext: JSServicePoweredTypeEngineUsageContext = JSServicePoweredTypeEngineUsageContext.DEFAULT): JSType?

  fun getContextualTSTypeFromService(element: JSExpression, isForCompletion: Boolean): TSType?

  fun getContextualTypeFromService(element: JSExpression, isForCompletion: Boolean, usageContext: JSServicePoweredTypeEngineUsageContext = JSServicePoweredTypeEngineUsageContext.CONTEXTUAL_TYPES): JSType?

  fun getCompletionSymbolsFromService(parentElement: PsiElement, offsetInDocument: Int): List<TSSymbol>?

  fun getResolvedSignature(expression: JSCallLikeExpression): PsiElement?
}
