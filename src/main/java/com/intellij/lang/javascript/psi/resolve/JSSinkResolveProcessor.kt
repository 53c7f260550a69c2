/*
 * Resolve processor contract exposing a result sink, an optional list of results, and whether
 * processing met an any-type access.
 */
package com.intellij.lang.javascript.psi.resolve

import com.intellij.psi.PsiElement

interface JSSinkResolveProcessor : JSResolveProcessorEx {
  val resultSink: ResultSink
  val results: MutableList<PsiElement>?

  fun processingEncounteredAnyTypeAccess(): Boolean
}
