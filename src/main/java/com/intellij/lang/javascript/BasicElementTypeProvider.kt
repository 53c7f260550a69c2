package com.intellij.lang.javascript

import com.intellij.psi.tree.IElementType

/**
 * Hands out the element types of one holder by their field names.
 */
interface BasicElementTypeProvider {
  /**
   * Null when the holder has no element type of that name.
   */
  fun getElementType(name: String): IElementType?
}
