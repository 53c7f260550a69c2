package com.intellij.lang.javascript.types;

/**
 * A Flow `declare module` block, built like a TypeScript module.
 */
public final class FlowJSModuleElementType extends TypeScriptModuleElementType {
  /**
   * There is no construct override, so the PSI is that of TypeScriptModuleElementType.
   */
  public FlowJSModuleElementType() {
    super("FLOW_MODULE");
  }
}
