package com.intellij.lang.javascript

import com.intellij.lang.ASTNode
import com.intellij.psi.tree.IElementType

/**
 * Composite element type of a JSDoc node; the constructor given makes the node, which is also its
 * PSI element.
 */
class JSDocCompositeElementType(debugName: String, private val factory: (IElementType) -> ASTNode) : JSCompositeElementType(debugName) {
  /**
   * A new node on each call; the factory receives this type so it can tie the node to it.
   */
  override fun createCompositeNode(): ASTNode = factory(this)
}
