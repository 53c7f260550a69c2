package com.intellij.lang.javascript.config

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiElement
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

/**
 * The provider interface for [JSDirectFileReferenceResolver] objects
 */
interface JSDirectFileReferenceResolverProvider {
  /**
   * Returns true if the specified element can be resolved by the [JSDirectFileReferenceResolver]
   * created by this provider
   */
  fun accept(element: PsiElement): Boolean

  /**
   * Returns a resolver for a module reference
   * (represented by the specified [element], for ex. an ES6 import string,
   * in the specified [resolveContext]).
   */
  fun provideResolver(element: PsiElement, resolveContext: JSImportResolveContext): JSDirectFileReferenceResolver

  companion object {
    /**
     * Exposed as a plain static field so Java callers can read it without the Companion accessor.
     */
    @JvmField
    val EP_NAME: ExtensionPointName<JSDirectFileReferenceResolverProvider> =
      ExtensionPointName.create("JavaScript.directFileReferenceResolverProvider")

    @JvmStatic
    fun find(element: PsiElement, resolveContext: JSImportResolveContext): JSDirectFileReferenceResolver? {
      // The first registered provider whose accept returns true wins, so registration order
      // decides between overlapping providers; null when none accepts, and provideResolver is
      // called only on the accepted one.
      return EP_NAME.getExtensionList().find { provider -> provider.accept(element) }
        ?.provideResolver(element, resolveContext)
    }
  }
}
