/*
 * Extends a module descriptor with the file an import resolves to, the module's own file or
 * directory, and a validity check.
 */
package com.intellij.lang.javascript.modules;

import com.intellij.lang.javascript.modules.imports.JSModuleDescriptor;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

public interface JSModuleNameInfo extends JSModuleDescriptor {
  @NotNull VirtualFile getResolvedFile();

  @NotNull VirtualFile getModuleFileOrDirectory();

  boolean isValid();

  /**
   * Path modes reported by import path strategies; only the two FORCE modes rule out directory
   * imports.
   */
  @ApiStatus.Experimental
  enum ExtensionSettings {
    FORCE_EXTENSION,
    FORCE_JS_EXTENSION,
    EXACT,
    DEFAULT,
    NO_EXTENSION
  }
}
