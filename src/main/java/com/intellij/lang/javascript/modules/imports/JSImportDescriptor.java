/*
 * Describes one imported element together with the module it comes from, reading the module name
 * through that module's descriptor.
 */
package com.intellij.lang.javascript.modules.imports;

import com.intellij.openapi.util.NlsSafe;

import org.jetbrains.annotations.NotNull;

public interface JSImportDescriptor extends JSImportedElementDescriptor {

  /**
   * Priority levels numbered 0 to 3; getPriority returns DEFAULT_PRIORITY unless an implementer
   * overrides it.
   */
  int LOW_PRIORITY = 0;

  int DEFAULT_PRIORITY = 1;

  int HARDCODED_PRIORITY = 2;

  int EXISTING_IMPORT_PRIORITY = 3;

  @NlsSafe
  default @NotNull String getModuleName() {
    return getModuleDescriptor().getModuleName();
  }

  @NotNull JSModuleDescriptor getModuleDescriptor();

  default int getPriority() {
    return DEFAULT_PRIORITY;
  }
}
