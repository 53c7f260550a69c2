package com.intellij.lang.javascript.types;

/**
 * A Flow function expression, built like a TypeScript function expression.
 */
public final class FlowJSFunctionExpressionElementType extends TypeScriptFunctionExpressionElementType {
  /**
   * This has the same PSI as a TypeScript function expression. Only the debug name differs.
   */
  public FlowJSFunctionExpressionElementType(String debugName) {
    super(debugName);
  }
}
