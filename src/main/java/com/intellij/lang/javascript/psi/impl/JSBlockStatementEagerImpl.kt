/*
 * A JavaScript block statement whose statement list comes from
 * JSBlockStatementImpl.getInnerStatements, and whose declarations are offered to resolution only
 * when the lookup starts inside the block.
 */
package com.intellij.lang.javascript.psi.impl

import com.intellij.lang.javascript.psi.JSBlockStatement
import com.intellij.lang.javascript.psi.JSSourceElement
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.ResolveState
import com.intellij.psi.scope.PsiScopeProcessor
import com.intellij.psi.tree.IElementType

class JSBlockStatementEagerImpl(elementType: IElementType) : JSStatementImpl(elementType), JSBlockStatement {
  override fun getStatementListItems(): Array<JSSourceElement?> {
    return JSBlockStatementImpl.getInnerStatements(this)
  }

  /**
   * A null lastParent means the walk came from outside the block, so it returns true and continues
   * without visiting block-local declarations; otherwise JSResolveUtil scans this scope.
   */
  override fun processDeclarations(processor: PsiScopeProcessor, state: ResolveState, lastParent: PsiElement?, place: PsiElement): Boolean =
    lastParent == null || JSResolveUtil.processDeclarationsInScope(this, processor, state, lastParent, place)
}
