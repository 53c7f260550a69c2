// Stand-in for the host platform: the context a place in the code is in (for example its JSDoc dialect).
package com.intellij.polySymbols.context

import com.intellij.psi.PsiElement

object PolyContext {
  /** The value of the context kind at the location: the host reads it from the system property `poly.context.KIND`. */
  @JvmStatic
  fun get(kind: String, location: PsiElement): String? =
    System.getProperty("poly.context.$kind")?.takeIf { it.isNotBlank() }
}
