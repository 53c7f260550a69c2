package com.intellij.lang.javascript.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dotted name such as {@code a.b.c}: its last component and the name it is qualified with.
 */
public interface JSQualifiedName {
  @NotNull String getName();

  /**
   * Null for the first component. toComponents lists the root first.
   */
  @Nullable JSQualifiedName getParent();

  @NotNull String getQualifiedName();

  @NotNull List<String> toComponents();
}
