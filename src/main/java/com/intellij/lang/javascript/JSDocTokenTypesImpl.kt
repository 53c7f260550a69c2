/*
 * Declares the composite element types for the parts of a JSDoc comment, each pairing a debug name
 * with a constructor reference to the PSI class built for nodes of that type. @JvmField exposes
 * each one to Java as a plain static field.
 */
package com.intellij.lang.javascript

import com.intellij.lang.javascript.psi.jsdoc.impl.JSDocDescriptionImpl
import com.intellij.lang.javascript.psi.jsdoc.impl.JSDocTagImpl
import com.intellij.lang.javascript.psi.jsdoc.impl.JSDocTagInlineImpl
import com.intellij.lang.javascript.psi.jsdoc.impl.JSDocTagNamepathImpl
import com.intellij.lang.javascript.psi.jsdoc.impl.JSDocTagTypeImpl
import com.intellij.psi.tree.IElementType

object JSDocTokenTypesImpl {
  @JvmField
  val DOC_DESCRIPTION: IElementType = JSDocCompositeElementType("DOC_DESCRIPTION", ::JSDocDescriptionImpl)

  @JvmField
  val DOC_TAG_TYPE: IElementType = JSDocCompositeElementType("DOC_TAG_TYPE", ::JSDocTagTypeImpl)

  @JvmField
  val DOC_TAG_NAMEPATH: IElementType = JSDocCompositeElementType("DOC_TAG_NAMEPATH", ::JSDocTagNamepathImpl)

  @JvmField
  val DOC_TAG: IElementType = JSDocCompositeElementType("DOC_TAG", ::JSDocTagImpl)

  @JvmField
  val DOC_INLINE_TAG: IElementType = JSDocCompositeElementType("DOC_INLINE_TAG", ::JSDocTagInlineImpl)
}
