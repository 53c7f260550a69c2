package com.intellij.lang.javascript.types;

/**
 * A Flow function type, built like a TypeScript function type.
 */
public final class FlowJSFunctionTypeElementType extends TypeScriptFunctionTypeElementType {
  /**
   * This has the same PSI as a TypeScript function type, under its own debug name.
   */
  public FlowJSFunctionTypeElementType() {
    super("FLOW_FUNCTION_TYPE");
  }
}
