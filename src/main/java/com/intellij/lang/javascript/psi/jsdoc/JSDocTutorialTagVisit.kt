/*
 * Singleton function object that routes a tag to the visitor's visitTutorialTag callback.
 */
package com.intellij.lang.javascript.psi.jsdoc

internal object JSDocTutorialTagVisit : (JSDocCommentVisitor, JSDocTag) -> Unit {
  override fun invoke(
    visitor: JSDocCommentVisitor,
    tag: JSDocTag,
  ) {
    visitor.visitTutorialTag(tag)
  }
}
