/*
 * Puts off looking up the built-in engine type of a PSI element until substitution, when
 * substituteImpl asks JSResolveUtil for it (second argument false) on every call. Equivalence
 * compares only the wrapped element.
 */
package com.intellij.lang.javascript.psi.types.evaluable

import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.psi.PsiElement
import com.intellij.util.ProcessingContext

class JSBuiltInTypeEngineLazyType(private val element: PsiElement) : JSCodeBasedTypeBase(JSTypeSource.EMPTY_TS_EXPLICITLY_DECLARED) {

  override fun substituteImpl(context: JSTypeSubstitutionContext): JSType? {
    return JSResolveUtil.getBuiltInEngineType(element, false)
  }

  /**
   * The source is ignored and the same instance is returned, because the element is the only state
   * the type holds.
   */
  override fun copyWithNewSource(source: JSTypeSource): JSType {
    return this
  }

  override fun isEquivalentToWithSameClass(
    type: JSType,
    context: ProcessingContext?,
    allowResolve: Boolean,
  ): Boolean {
    // Another class casts to null, which never equals the non-null element, so the result is
    // false.
    return element == (type as? JSBuiltInTypeEngineLazyType)?.element
  }
}
