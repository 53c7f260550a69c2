package com.intellij.lang.javascript.types

import com.intellij.lang.ASTNode
import com.intellij.lang.javascript.JSCompositeElementType
import com.intellij.psi.tree.IElementType

/**
 * Element type of an argument list; the constructor given makes the node, which is also its PSI.
 */
class JSArgumentListElementType(debugName: String, private val factory: (IElementType) -> ASTNode) : JSCompositeElementType(debugName) {
  /**
   * The factory gets this type, so one factory can serve several argument list types. Each call
   * makes a new node.
   */
  override fun createCompositeNode(): ASTNode = factory(this)
}
