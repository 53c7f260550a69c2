/*
 * Reuses the HTML selection handler for JSX, accepting only elements whose parent is a
 * JSXmlAttributeValueImpl and naming "className" as the class attribute.
 */
package com.intellij.lang.javascript.syntaxSelection

import com.intellij.codeInsight.editorActions.HtmlSelectioner
import com.intellij.lang.javascript.psi.e4x.impl.JSXmlAttributeValueImpl
import com.intellij.psi.PsiElement

class JSXClassNameValueSelectioner : HtmlSelectioner() {
  companion object {
    const val CLASS_ATTRIBUTE_NAME = "className"
  }

  override fun canSelect(e: PsiElement): Boolean = e.parent is JSXmlAttributeValueImpl

  override fun getClassAttributeName(): String = CLASS_ATTRIBUTE_NAME
}
