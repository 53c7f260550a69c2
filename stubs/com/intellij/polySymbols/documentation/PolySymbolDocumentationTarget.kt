// Stand-in for the host platform: the documentation of a symbol, built on request by the symbol's own builder function.
package com.intellij.polySymbols.documentation

import com.intellij.model.Pointer
import com.intellij.platform.backend.documentation.DocumentationTarget
import com.intellij.polySymbols.PolySymbol
import com.intellij.psi.PsiElement

class PolySymbolDocumentationTarget<T : PolySymbol> private constructor(
  val symbol: T,
  val location: PsiElement?,
  private val builder: (PolySymbolDocumentationBuilder, T, PsiElement?) -> Unit,
) : DocumentationTarget {

  override fun createPointer(): Pointer<out DocumentationTarget> {
    val symbolPointer = symbol.createPointer()
    return Pointer {
      @Suppress("UNCHECKED_CAST")
      (symbolPointer.dereference() as T?)?.let { PolySymbolDocumentationTarget(it, location, builder) }
    }
  }

  /**
   * Returns the page as a plain string that is never null; the platform's target returns a
   * documentation result object here.
   */
  override fun computeDocumentation(): String =
    PolySymbolDocumentationBuilder().also { builder(it, symbol, location) }.build()

  companion object {
    @JvmStatic
    fun <T : PolySymbol> create(symbol: T, location: PsiElement?,
                                builder: (PolySymbolDocumentationBuilder, T, PsiElement?) -> Unit): DocumentationTarget =
      PolySymbolDocumentationTarget(symbol, location, builder)
  }
}
