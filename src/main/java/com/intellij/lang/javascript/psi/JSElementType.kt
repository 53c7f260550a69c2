package com.intellij.lang.javascript.psi

import com.intellij.lang.ASTNode
import com.intellij.lang.javascript.JavascriptLanguage
import com.intellij.lang.javascript.types.PsiGenerator
import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IElementType

/**
 * Element type whose nodes get their PSI element from [construct]. T is the PSI interface of the
 * nodes, which [shouldIndexSymbol] is asked about.
 */
abstract class JSElementType<in T : PsiElement?>(debugName: String) : IElementType(debugName, JavascriptLanguage), PsiGenerator<PsiElement> {
  /**
   * Each node type builds its own PSI element here; null is allowed, so callers of construct must
   * check the result.
   */
  abstract override fun construct(node: ASTNode): PsiElement?

  /**
   * Whether the symbol the element declares goes into the symbol index.
   */
  open fun shouldIndexSymbol(psi: T): Boolean = true
}
