/*
 * Implements both facades with constant answers. isAnyEnabled is false, and every type, contextual
 * type, completion, signature and resolve lookup returns null whatever its arguments. A caller
 * that checks isAnyEnabled therefore sees service evaluation switched off, and any direct lookup
 * finds no answer.
 */
package com.intellij.javascript.typeEngine

import com.intellij.javascript.types.TSSymbol
import com.intellij.javascript.types.TSType
import com.intellij.lang.javascript.ecmascript6.TypeScriptServiceResolveFacade
import com.intellij.lang.javascript.psi.JSCallLikeExpression
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.typescript.resolve.TypeScriptCompilerEvaluationFacade
import com.intellij.psi.PsiElement
import com.intellij.psi.ResolveResult

/**
 * The facades where no TypeScript compiler service runs beside the plug-in: no service-backed evaluation is enabled
 * and the service resolves nothing, so the plug-in's own type engine and resolve give every answer.
 */
class TypeScriptNoService : TypeScriptCompilerEvaluationFacade, TypeScriptServiceResolveFacade {
  /**
   * Fixed false, so no check through this facade ever switches service-backed evaluation on.
   */
  override val isAnyEnabled: Boolean
    get() = false

  override fun getTSTypeFromService(element: PsiElement): TSType? = null

  override fun getTypeFromService(element: PsiElement, usageContext: JSServicePoweredTypeEngineUsageContext): JSType? = null

  override fun getContextualTSTypeFromService(element: JSExpression, isForCompletion: Boolean): TSType? = null

  override fun getContextualTypeFromService(element: JSExpression, isForCompletion: Boolean,
                                            usageContext: JSServicePoweredTypeEngineUsageContext): JSType? = null

  /**
   * Null rather than an empty list, for any parent element and any offset.
   */
  override fun getCompletionSymbolsFromService(parentElement: PsiElement, offsetInDocument: Int): List<TSSymbol>? = null

  override fun getResolvedSignature(expression: JSCallLikeExpression): PsiElement? = null

  /**
   * Null rather than an empty array, for every reference and name and whether or not the code is
   * incomplete.
   */
  override fun doResolve(ref: JSReferenceExpression, referencedName: String, incompleteCode: Boolean): Array<ResolveResult>? = null
}
