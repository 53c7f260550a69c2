package com.intellij.lang.javascript.types;

/**
 * A Flow function declaration, built like a TypeScript function.
 */
public final class FlowJSFunctionElementType extends TypeScriptFunctionElementType {
  /**
   * This has the same PSI as a TypeScript function. Only the debug name is its own.
   */
  public FlowJSFunctionElementType(String debugName) {
    super(debugName);
  }
}
