package com.intellij.lang.javascript

import com.intellij.lang.javascript.types.JSEmbeddedBlockElementType
import com.intellij.psi.tree.IElementType

/**
 * Stateless; the result depends only on the argument.
 */
object JSModuleContentType {

  /**
   * Returns the module variant of an embedded block type; any other type is returned unchanged.
   */
  @JvmStatic
  fun toModuleContentType(type: IElementType): IElementType = if (type is JSEmbeddedBlockElementType) type.toModule() else type

}
