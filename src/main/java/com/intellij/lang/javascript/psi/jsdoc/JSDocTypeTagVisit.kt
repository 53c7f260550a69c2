/*
 * Singleton function object that routes a tag to the visitor's visitTypeTag callback.
 */
package com.intellij.lang.javascript.psi.jsdoc

internal object JSDocTypeTagVisit : (JSDocCommentVisitor, JSDocTag) -> Unit {
  override fun invoke(
    visitor: JSDocCommentVisitor,
    tag: JSDocTag,
  ) {
    visitor.visitTypeTag(tag)
  }
}
