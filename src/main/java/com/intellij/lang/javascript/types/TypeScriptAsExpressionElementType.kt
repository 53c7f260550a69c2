/*
 * Element type for TypeScript `as` expressions. construct wraps each node in
 * TypeScriptAsExpressionImpl, and the type argument names the TypeScriptAsExpression interface.
 */
package com.intellij.lang.javascript.types

import com.intellij.lang.ASTNode
import com.intellij.lang.javascript.psi.JSElementType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptAsExpression
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptAsExpressionImpl
import com.intellij.psi.PsiElement

class TypeScriptAsExpressionElementType : JSElementType<TypeScriptAsExpression>("TYPE_AS_EXPRESSION") {
  override fun construct(node: ASTNode): PsiElement = TypeScriptAsExpressionImpl(node)
}
