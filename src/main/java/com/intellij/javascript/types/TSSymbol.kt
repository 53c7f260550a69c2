package com.intellij.javascript.types

import com.intellij.psi.PsiElement

/**
 * A named entity of the TypeScript type engine: a property, a parameter or a declared type.
 */
interface TSSymbol {
  val escapedName: String

  val isOptional: Boolean

  /**
   * Whether the symbol was made up by the engine rather than declared, so its declarations only approximate it.
   */
  val isTransient: Boolean

  /**
   * Nullable: a symbol can come without a type, so callers check first.
   */
  val type: TSType?

  fun findPsiDeclarations(): List<PsiElement>
}
