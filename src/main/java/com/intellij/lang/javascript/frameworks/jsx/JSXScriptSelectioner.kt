/*
 * Lets extend-word selection stop at JSX script and embedded-expression nodes, by checking each
 * element's node type against the shared token set.
 */
package com.intellij.lang.javascript.frameworks.jsx

import com.intellij.codeInsight.editorActions.ExtendWordSelectionHandlerBase
import com.intellij.psi.PsiElement

class JSXScriptSelectioner : ExtendWordSelectionHandlerBase() {
  override fun canSelect(e: PsiElement): Boolean {
    return JSXEmbeddedContentUtil.isEmbeddedContent(e.node.elementType)
  }
}
