// Stand-in for the host platform: a dotted name split into its components.
package com.intellij.psi.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public final class QualifiedName {
  private final List<String> myComponents;

  private QualifiedName(@NotNull List<String> components) {
    myComponents = components;
  }

  public static @NotNull QualifiedName fromDottedString(@NotNull String refName) {
    // Keeps empty components, which the platform drops.
    return new QualifiedName(List.of(refName.split("\\.", -1)));
  }

  public @NotNull List<String> getComponents() {
    return myComponents;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    return o instanceof QualifiedName && ((QualifiedName)o).myComponents.equals(myComponents);
  }

  @Override
  public int hashCode() {
    return myComponents.hashCode();
  }

  @Override
  public String toString() {
    return String.join(".", myComponents);
  }
}
