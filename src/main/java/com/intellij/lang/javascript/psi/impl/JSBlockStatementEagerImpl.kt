package com.intellij.lang.javascript.psi.impl

import com.intellij.lang.javascript.psi.JSBlockStatement
import com.intellij.lang.javascript.psi.JSSourceElement
import com.intellij.psi.tree.IElementType

class JSBlockStatementEagerImpl(elementType: IElementType) : JSStatementImpl(elementType), JSBlockStatement {
  /**
   * Collects the block's inner statements from its own children on each call, through the shared
   * helper in JSBlockStatementImpl.
   */
  override fun getStatementListItems(): Array<JSSourceElement?> {
    return JSBlockStatementImpl.getInnerStatements(this)
  }
}
