/*
 * Wraps a single resolver call for one reference as a named evaluation task. This lets the
 * complexity tracker run it, and lets its outcome be stored as a cache entry.
 */
package com.intellij.lang.javascript.psi.resolve

import com.intellij.lang.javascript.evaluation.JSTypeEngineContext
import com.intellij.lang.javascript.psi.resolve.complexity.JSNamedEvaluationTask
import com.intellij.psi.PsiPolyVariantReference
import com.intellij.psi.ResolveResult
import com.intellij.psi.impl.source.resolve.ResolveCache

internal class JSResolveEvaluationTask<T : PsiPolyVariantReference>(
  private val resolver: ResolveCache.PolyVariantResolver<T>,
  private val reference: T,
  private val incompleteCode: Boolean,
) : JSNamedEvaluationTask<Array<ResolveResult>>() {
  override fun get(): Array<ResolveResult> {
    return resolver.resolve(reference, incompleteCode)
  }

  override fun toString(): String {
    return "JSResolveUtil.resolve of ${JSEvaluationLogger.toPresentable(reference.element)}"
  }

  /**
   * Runs this task through the tracker and tags the outcome with the caller's context key, which
   * the cache later compares with the current one.
   */
  fun execute(complexityTracker: JSEvaluatorComplexityTracker, currentResolveCacheKey: JSTypeEngineContext): JSResolveCacheEntry {
    return JSResolveCacheEntry(currentResolveCacheKey, complexityTracker.runTask(0, this))
  }
}
