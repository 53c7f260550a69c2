// Stand-in for the host platform: a named symbol of some kind (for example a JSDoc tag), offered by symbol scopes.
package com.intellij.polySymbols

import com.intellij.model.Pointer
import com.intellij.model.Symbol
import com.intellij.platform.backend.documentation.DocumentationTarget
import com.intellij.psi.PsiElement

interface PolySymbol : Symbol {
  val name: String

  val qualifiedKind: PolySymbolQualifiedKind

  val origin: PolySymbolOrigin

  /** Orders symbols of the same name; null counts as NORMAL. */
  val priority: Priority?
    get() = null

  fun getDocumentationTarget(location: PsiElement?): DocumentationTarget? = null

  override fun createPointer(): Pointer<out PolySymbol>

  enum class Priority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST
  }
}
