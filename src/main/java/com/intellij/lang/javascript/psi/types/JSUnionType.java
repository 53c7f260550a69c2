/*
 * A union type whose transformTypes maps each member and rebuilds the union only when some member
 * changes.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public interface JSUnionType extends JSUnionOrIntersectionType {
  /**
   * Whether one of the members is any.
   */
  boolean isAnyType();

  /**
   * A union of the transformed members.
   */
  default @NotNull JSType transformTypes(@NotNull Function<? super JSType, ? extends JSType> transformation) {
    List<JSType> types = getTypes();
    List<JSType> result = new java.util.ArrayList<>(types.size());
    boolean changed = false;
    for (JSType type : types) {
      JSType newType = transformation.apply(type);
      // Change is judged by identity, so an equal but new object counts; null results are dropped
      // yet still count as a change.
      changed |= newType != type;
      if (newType != null) result.add(newType);
    }
    // When nothing changed, this same object is returned.
    return changed ? JSCompositeTypeFactory.createUnionType(getSource(), result) : this;
  }
}
