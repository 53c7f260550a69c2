package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.NotNull;

/**
 * The identity of a type for caches: ids of types that are equivalent without resolving are equal.
 * A type keeps its id, so caches with weak keys keep an entry while the type lives.
 */
public final class JSResolvedTypeId {
  private final @NotNull JSType myOwnerType;
  private final int myHashCode;

  public JSResolvedTypeId(@NotNull JSType ownerType) {
    myOwnerType = ownerType;
    myHashCode = ownerType.hashCode();
  }

  public @NotNull JSType getOwnerType() {
    return myOwnerType;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof JSResolvedTypeId other) || myHashCode != other.myHashCode) return false;
    return myOwnerType.isEquivalentTo(other.myOwnerType, null, false);
  }

  @Override
  public int hashCode() {
    return myHashCode;
  }

  @Override
  public String toString() {
    return myOwnerType.getTypeText(JSType.TypeTextFormat.RESOLVED);
  }
}
