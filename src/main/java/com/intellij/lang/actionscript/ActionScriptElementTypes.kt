/*
 * Holds one shared instance of each ActionScript element type, built when the object is first
 * initialised. JvmField exposes each one to Java as a static field. Class, function,
 * function-expression and variable each get a subclass of their own, while parameter and attribute
 * list reuse generic JavaScript element type classes under ActionScript names.
 */
package com.intellij.lang.actionscript

import com.intellij.lang.actionscript.types.ActionScriptClassElementType
import com.intellij.lang.actionscript.types.ActionScriptFunctionElementType
import com.intellij.lang.actionscript.types.ActionScriptFunctionExpressionElementType
import com.intellij.lang.actionscript.types.ActionScriptVariableElementType
import com.intellij.lang.javascript.types.JSAttributeListElementType
import com.intellij.lang.javascript.types.JSIncludeDirectiveElementType
import com.intellij.lang.javascript.types.JSNamespaceDeclarationElementType
import com.intellij.lang.javascript.types.JSParameterElementType
import com.intellij.lang.javascript.types.JSUseNamespaceDirectiveType
import com.intellij.psi.tree.IElementType

/**
 * Element types of the ActionScript (ECMAScript 4) dialect.
 */
object ActionScriptElementTypes {
  @JvmField val ACTIONSCRIPT_CLASS: IElementType = ActionScriptClassElementType()
  @JvmField val ACTIONSCRIPT_FUNCTION: IElementType = ActionScriptFunctionElementType()
  @JvmField val ACTIONSCRIPT_FUNCTION_EXPRESSION: IElementType = ActionScriptFunctionExpressionElementType()
  @JvmField val ACTIONSCRIPT_VARIABLE: IElementType = ActionScriptVariableElementType()
  /**
   * This is a separate instance of the generic parameter type class. Element types are compared by
   * identity, so ActionScript parameters stay distinct from JavaScript ones.
   */
  @JvmField val ACTIONSCRIPT_PARAMETER: IElementType = JSParameterElementType("ACTIONSCRIPT_PARAMETER")
  @JvmField val ACTIONSCRIPT_ATTRIBUTE_LIST: IElementType = JSAttributeListElementType("ACTIONSCRIPT_ATTRIBUTE_LIST")
  @JvmField val INCLUDE_DIRECTIVE: IElementType = JSIncludeDirectiveElementType()
  @JvmField val NAMESPACE_DECLARATION: IElementType = JSNamespaceDeclarationElementType()
  @JvmField val USE_NAMESPACE_DIRECTIVE: IElementType = JSUseNamespaceDirectiveType()
}
