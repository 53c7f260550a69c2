package com.intellij.lang.typescript.library;

import org.jetbrains.annotations.NotNull;

/**
 * Names of the library declaration files the TypeScript compiler ships, such as {@code lib.es2015.core.d.ts}.
 */
public final class TypeScriptLibraries {
  private TypeScriptLibraries() {
  }

  /**
   * The file a {@code /// <reference lib="es2015"/>} directive names: {@code lib.es2015.d.ts}.
   */
  public static @NotNull String wrapAsLibraryFile(@NotNull String libName) {
    // Trimming and lowercasing turn " ES2015.Core " into lib.es2015.core.d.ts. Locale.ROOT gives
    // the same result under every default locale, Turkish included.
    return "lib." + libName.trim().toLowerCase(java.util.Locale.ROOT) + ".d.ts";
  }
}
