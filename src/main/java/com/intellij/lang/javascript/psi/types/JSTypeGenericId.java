package com.intellij.lang.javascript.psi.types;

import org.jetbrains.annotations.NotNull;

/**
 * Identifies a generic parameter: equal ids stand for the same parameter.
 */
public interface JSTypeGenericId {
  /**
   * To tell whether two parameters are the same, compare their ids, not their names.
   */
  @NotNull String getName();
}
