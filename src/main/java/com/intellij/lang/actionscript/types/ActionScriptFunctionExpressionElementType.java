/*
 * Reuses the JavaScript function-expression element type unchanged, under the name
 * ACTIONSCRIPT_FUNCTION_EXPRESSION.
 */
package com.intellij.lang.actionscript.types;

import com.intellij.lang.javascript.types.JSFunctionExpressionElementType;

public final class ActionScriptFunctionExpressionElementType extends JSFunctionExpressionElementType {
  public ActionScriptFunctionExpressionElementType() {
    super("ACTIONSCRIPT_FUNCTION_EXPRESSION");
  }
}
