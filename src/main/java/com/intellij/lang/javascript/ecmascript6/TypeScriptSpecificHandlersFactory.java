package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.javascript.psi.resolve.JSImportHandler;
import com.intellij.lang.javascript.psi.resolve.JSTypeGuardEvaluator;
import com.intellij.lang.typescript.resolve.TypeScriptTypeGuardEvaluator;

import org.jetbrains.annotations.NotNull;

/**
 * The handlers of TypeScript: names are resolved with its namespaces, declaration merging and type-only imports.
 */
public class TypeScriptSpecificHandlersFactory extends ES6SpecificHandlersFactory {
  /**
   * The TypeScript import handler replaces the ES6 one; the other handlers not overridden here
   * come from the ES6 factory.
   */
  @Override
  public @NotNull JSImportHandler getImportHandler() {
    return TypeScriptImportHandler.getInstance();
  }

  @Override
  public @NotNull JSTypeGuardEvaluator getTypeGuardEvaluator() {
    // A single shared instance is returned on every call.
    return TypeScriptTypeGuardEvaluator.INSTANCE;
  }
}
