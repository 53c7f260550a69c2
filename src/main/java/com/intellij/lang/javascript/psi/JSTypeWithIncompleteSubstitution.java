package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.NotNull;

/**
 * A type whose plain substitution leaves parts unexpanded, so that it stays cheap; {@link #substituteCompletely()}
 * expands them too.
 */
public interface JSTypeWithIncompleteSubstitution extends JSType {
  static @NotNull JSType substituteCompletely(@NotNull JSType type) {
    // Types of other kinds are returned as they are, with no substitution at all.
    return type instanceof JSTypeWithIncompleteSubstitution ? type.substituteCompletely() : type;
  }
}
