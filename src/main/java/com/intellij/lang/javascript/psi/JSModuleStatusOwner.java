package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.NotNull;

/**
 * An element whose module system is known: a file or an external module.
 */
public interface JSModuleStatusOwner extends JSElement {
  enum ModuleStatus {
    NONE, COMMONJS, MAYBE_COMMONJS, ES6;

    /**
     * Whether the file is an ES module, whose top-level names stay in the file.
     */
    public boolean isStrictlyModule() {
      // Only ES6 is strictly a module. CommonJS, even when certain, is not.
      return this == ES6;
    }
  }

  @NotNull ModuleStatus getModuleStatus();

  default boolean isCommonJSModule() {
    ModuleStatus status = getModuleStatus();
    // MAYBE_COMMONJS is treated as CommonJS here.
    return status == ModuleStatus.COMMONJS || status == ModuleStatus.MAYBE_COMMONJS;
  }
}
