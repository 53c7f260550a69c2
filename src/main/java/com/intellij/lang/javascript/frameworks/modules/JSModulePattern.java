package com.intellij.lang.javascript.frameworks.modules;

import org.jetbrains.annotations.NotNull;

/**
 * A module name pattern with at most one {@code *}, such as {@code @app/*}.
 */
public interface JSModulePattern {
  /**
   * JSModulePathSubstitution.getMappedName cuts this text at its first star.
   */
  @NotNull String getPattern();

  /**
   * Whether the pattern also matches every name that starts with it, as if it ended with a star.
   */
  boolean canStartWith();
}
