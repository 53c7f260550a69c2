/*
 * Element type for spread expressions. construct wraps each AST node of this type in a
 * JSSpreadExpressionImpl PSI element.
 */
package com.intellij.lang.javascript.types

import com.intellij.lang.ASTNode
import com.intellij.lang.javascript.psi.JSElementType
import com.intellij.lang.javascript.psi.impl.JSSpreadExpressionImpl
import com.intellij.psi.PsiElement

class JSSpreadExpressionElementType : JSElementType<JSSpreadExpressionImpl>("SPREAD_EXPRESSION") {
  override fun construct(node: ASTNode): PsiElement = JSSpreadExpressionImpl(node)
}
