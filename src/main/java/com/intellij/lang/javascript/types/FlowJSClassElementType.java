package com.intellij.lang.javascript.types;

/**
 * A Flow class declaration, built like a TypeScript class.
 */
public final class FlowJSClassElementType extends TypeScriptClassElementType {
  /**
   * There is no construct override, so the PSI is whatever TypeScriptClassElementType builds. Only
   * the debug name differs.
   */
  public FlowJSClassElementType(String debugName) {
    super(debugName);
  }
}
