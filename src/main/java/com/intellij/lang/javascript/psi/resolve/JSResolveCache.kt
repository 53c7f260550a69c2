/*
 * Resolves a reference through ResolveCache and stores the result together with the type engine
 * context it was computed in and the evaluation depth it used. A cached entry is reused only if
 * its context equals the current one and its recorded depth fits the depth the tracker still has.
 * Otherwise the resolver runs again.
 */
package com.intellij.lang.javascript.psi.resolve

import com.intellij.lang.javascript.evaluation.JSTypeEngineContext
import com.intellij.lang.javascript.evaluation.getCurrentJSTypeEngineContext
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiPolyVariantReference
import com.intellij.psi.ResolveResult
import com.intellij.psi.impl.source.resolve.ResolveCache

fun <T : PsiPolyVariantReference> ResolveCache.PolyVariantResolver<T>.resolveWithCachingWithJSDependencies(
  reference: T,
  incompleteCode: Boolean,
): Array<ResolveResult>? {
  val complexityTracker = JSEvaluatorComplexityTracker.getDefaultInstance()
  val resolveTask = JSResolveEvaluationTask(this, reference, incompleteCode)
  val currentResolveCacheKey = getCurrentResolveCacheKey()
  val resolveCacheEntryRef = ResolveCache.getInstance(reference.element.project).resolveWithCaching(
    reference,
    { _: T, _: Boolean ->
      Ref.create(resolveTask.execute(
        complexityTracker,
        currentResolveCacheKey
      ))
    },
    false,
    incompleteCode
  ) ?: return null

  val resolveCacheEntry = resolveCacheEntryRef.get()
  // An entry from another context is recomputed and written back into the same Ref, so later calls
  // in this context find it.
  if (resolveCacheEntry.key != currentResolveCacheKey) {
    val entry: JSResolveCacheEntry = resolveTask.execute(complexityTracker, currentResolveCacheKey)
    resolveCacheEntryRef.set(entry)
    return entry.value?.value
  }

  val resultWithComplexity = resolveCacheEntry.value ?: return null
  // A cached result is handed back only when its recorded depth does not exceed what is still
  // available. Otherwise it is computed again under the current tracker.
  return if (resultWithComplexity.depthUsed <= complexityTracker.getAvailableDepth()) {
    complexityTracker.useDepth(resultWithComplexity.depthUsed)
    resultWithComplexity.value
  }
  else {
    val resultWithLessComplexity = resolveTask.execute(complexityTracker, currentResolveCacheKey)
    resultWithLessComplexity.value?.value
  }
}

private fun getCurrentResolveCacheKey(): JSTypeEngineContext {
  return getCurrentJSTypeEngineContext()
}
