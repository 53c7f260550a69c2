/*
 * Element type for block statements that are not parsed lazily: each composite node it creates is
 * a JSBlockStatementEagerImpl.
 */
package com.intellij.lang.javascript.types

import com.intellij.lang.ASTNode
import com.intellij.lang.javascript.JSCompositeElementType
import com.intellij.lang.javascript.psi.impl.JSBlockStatementEagerImpl

open class JSBlockStatementEagerElementType(debugName: String) : JSCompositeElementType(debugName), JSBlockStatementElementType {
  override fun createCompositeNode(): ASTNode {
    return JSBlockStatementEagerImpl(this)
  }
}
