package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.javascript.JavaScriptSpecificHandlersFactory;
import com.intellij.lang.javascript.psi.resolve.JSImportHandler;

import org.jetbrains.annotations.NotNull;

/**
 * The handlers of ECMAScript 6 and later: names are resolved through the module imports.
 */
public class ES6SpecificHandlersFactory extends JavaScriptSpecificHandlersFactory {
  /**
   * Only the import handler is replaced here; every other handler comes from the JavaScript
   * factory.
   */
  @Override
  public @NotNull JSImportHandler getImportHandler() {
    return ES6ImportHandlerImpl.getInstance();
  }
}
