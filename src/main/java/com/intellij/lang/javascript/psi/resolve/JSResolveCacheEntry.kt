/*
 * Pairs a resolve outcome, which may be null, with the type engine context it was computed in.
 */
package com.intellij.lang.javascript.psi.resolve

import com.intellij.lang.javascript.evaluation.JSTypeEngineContext
import com.intellij.psi.ResolveResult

internal class JSResolveCacheEntry(
  val key: JSTypeEngineContext,
  val value: JSComplexityAwareRecursionGuard.JSComplexityAwareCachedValue<Array<ResolveResult>>?,
)
