package com.intellij.javascript.types

import com.intellij.psi.PsiElement

/**
 * An index signature: values of [type] under keys of [keyType].
 */
interface TSIndexInfo {
  /**
   * The key type, as string in `{ [key: string]: number }`.
   */
  val keyType: TSType

  val type: TSType

  fun findPsiDeclaration(): PsiElement?
}
