/*
 * Singleton function object that routes a tag to the visitor's generic visitJSDocTag callback.
 */
package com.intellij.lang.javascript.psi.jsdoc

internal object JSDocTypeParamTagVisit : (JSDocCommentVisitor, JSDocTag) -> Unit {
  override fun invoke(
    visitor: JSDocCommentVisitor,
    tag: JSDocTag,
  ) {
    visitor.visitJSDocTag(tag)
  }
}
