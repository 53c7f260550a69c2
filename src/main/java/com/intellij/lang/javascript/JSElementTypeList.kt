/*
 * Declares the two signature element types that jsElementTypes supplies lazily.
 */
package com.intellij.lang.javascript

import com.intellij.psi.tree.IElementType

interface JSElementTypeList {
  val callSignature: IElementType
  val functionSignature: IElementType
}
