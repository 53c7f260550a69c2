/*
 * Exposes four ActionScript element types as the very same instances held by
 * ActionScriptElementTypes, so identity checks against either holder match. Reading any field
 * first initialises ActionScriptElementTypes.
 */
package com.intellij.lang.actionscript

import com.intellij.psi.tree.IElementType

/**
 * The ActionScript element types that the JavaScript and TypeScript holders name.
 */
object BasicActionScriptElementTypes {
  @JvmField val ACTIONSCRIPT_CLASS: IElementType = ActionScriptElementTypes.ACTIONSCRIPT_CLASS
  @JvmField val ACTIONSCRIPT_FUNCTION: IElementType = ActionScriptElementTypes.ACTIONSCRIPT_FUNCTION
  @JvmField val ACTIONSCRIPT_FUNCTION_EXPRESSION: IElementType = ActionScriptElementTypes.ACTIONSCRIPT_FUNCTION_EXPRESSION
  @JvmField val ACTIONSCRIPT_VARIABLE: IElementType = ActionScriptElementTypes.ACTIONSCRIPT_VARIABLE
}
