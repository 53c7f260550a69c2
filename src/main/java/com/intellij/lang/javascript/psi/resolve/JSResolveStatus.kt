/*
 * Immutable record of how a resolve ended: the import or export used, the problem kind, the type
 * substitutor and whether the result is partial.
 */
package com.intellij.lang.javascript.psi.resolve

import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor

data class JSResolveStatus(
  @JvmField
  val usedImportOrExport: JSElement?,

  @JvmField
  val myResolveProblem: JSResolveResult.ProblemKind?,

  val substitutor: JSTypeSubstitutor?,

  val isPartial: Boolean = false
) {
  /**
   * Gives Java callers, who cannot use Kotlin default arguments, a form that leaves isPartial
   * false.
   */
  constructor(usedImport: JSElement?, myResolveProblem: JSResolveResult.ProblemKind?, substitutor: JSTypeSubstitutor?)
    : this(usedImport, myResolveProblem, substitutor, false)
}
