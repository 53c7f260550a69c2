package com.intellij.lang.javascript.types;

/**
 * A method signature in a Flow object type.
 */
public final class FlowJSFunctionSignatureElementType extends TypeScriptFunctionSignatureElementType {
  /**
   * This has the same PSI as a TypeScript function signature, under its own debug name.
   */
  public FlowJSFunctionSignatureElementType() {
    super("FLOW_FUNCTION_SIGNATURE");
  }
}
