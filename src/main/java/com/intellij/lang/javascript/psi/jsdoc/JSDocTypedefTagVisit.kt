/*
 * Singleton function object that routes a tag to the visitor's visitTypedefTag callback.
 */
package com.intellij.lang.javascript.psi.jsdoc

internal object JSDocTypedefTagVisit : (JSDocCommentVisitor, JSDocTag) -> Unit {
  override fun invoke(
    visitor: JSDocCommentVisitor,
    tag: JSDocTag,
  ) {
    visitor.visitTypedefTag(tag)
  }
}
