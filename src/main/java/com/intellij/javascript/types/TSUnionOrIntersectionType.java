/*
 * Common base for the two combined kinds, giving their constituent types and their properties.
 */
package com.intellij.javascript.types;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface TSUnionOrIntersectionType extends TSType {
  @NotNull List<TSType> getTypes();

  @NotNull List<TSSymbol> getProperties();
}
