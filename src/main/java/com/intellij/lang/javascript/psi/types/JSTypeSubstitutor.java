/*
 * Maps generic parameter ids to argument types; keys and types are views built from map(). EMPTY
 * holds no entries. StringGenericId identifies a parameter by name alone. InferStringGenericId has
 * the same name-based identity and also carries the JSInferTypeId marker.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.util.Function;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Arguments for generic parameters, by their ids.
 */
public interface JSTypeSubstitutor {
  /**
   * Every lookup gives false or null, and transformValues returns this same object because there
   * is nothing to transform.
   */
  JSTypeSubstitutor EMPTY = new JSTypeSubstitutor() {
    @Override
    public boolean containsId(@NotNull JSTypeGenericId id) {
      return false;
    }

    @Override
    public boolean isEmpty() {
      return true;
    }

    @Override
    public @Nullable JSType get(@Nullable JSTypeGenericId id) {
      return null;
    }

    @Override
    public @NotNull JSTypeSubstitutor transformValues(@NotNull Function<? super JSType, ? extends JSType> transformation) {
      return this;
    }

    @Override
    public @NotNull Map<JSTypeGenericId, JSType> map() {
      return Collections.emptyMap();
    }
  };

  boolean containsId(@NotNull JSTypeGenericId id);

  boolean isEmpty();

  @Nullable JSType get(@Nullable JSTypeGenericId id);

  @NotNull JSTypeSubstitutor transformValues(@NotNull Function<? super JSType, ? extends JSType> transformation);

  @NotNull Map<JSTypeGenericId, JSType> map();

  /**
   * The ids that have arguments.
   */
  default @NotNull Collection<JSTypeGenericId> keys() {
    // Each call to keys or types calls map() again.
    return map().keySet();
  }

  /**
   * The arguments, in the order of {@link #keys()}.
   */
  default @NotNull Collection<JSType> types() {
    return map().values();
  }

  /**
   * An id known by its name alone, as JavaScript and serialized generics are.
   */
  class StringGenericId implements JSTypeGenericId {
    private final @NotNull String myName;

    public StringGenericId(@NotNull String name) {
      myName = name;
    }

    @Override
    public @NotNull String getName() {
      return myName;
    }

    @Override
    public boolean equals(Object o) {
      // The exact class check makes StringGenericId("T") and InferStringGenericId("T") unequal,
      // though their hash codes match.
      return o != null && o.getClass() == getClass() && myName.equals(((StringGenericId)o).myName);
    }

    @Override
    public int hashCode() {
      return myName.hashCode();
    }

    @Override
    public String toString() {
      return myName;
    }
  }

  final class InferStringGenericId extends StringGenericId implements JSInferTypeId {
    public InferStringGenericId(@NotNull String name) {
      super(name);
    }
  }
}
