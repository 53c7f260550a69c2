/*
 * Singleton function object that routes a tag to the visitor's visitVariationTag callback.
 */
package com.intellij.lang.javascript.psi.jsdoc

internal object JSDocVariationTagVisit : (JSDocCommentVisitor, JSDocTag) -> Unit {
  override fun invoke(
    visitor: JSDocCommentVisitor,
    tag: JSDocTag,
  ) {
    visitor.visitVariationTag(tag)
  }
}
