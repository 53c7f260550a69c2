/*
 * Identifies a type parameter by the declaration that owns it and by its name, so parameters named
 * T on two different declarations compare unequal. A null name is stored as the empty string, and
 * a null owner is compared and hashed through Objects, so equals and hashCode do not fail on
 * missing values. Equality also requires the exact same class, so an instance of a subclass never
 * equals one of this class.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptGenericOrMappedTypeParameter;
import com.intellij.psi.PsiElement;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The id of a TypeScript type parameter: its name within the declaration that owns it.
 */
public class TypeScriptTypeParameterGenericId implements JSTypeGenericId {
  private final @Nullable PsiElement myOwner;
  private final @NotNull String myName;

  public TypeScriptTypeParameterGenericId(@NotNull TypeScriptGenericOrMappedTypeParameter parameter, @Nullable String name) {
    myOwner = parameter.getOwner();
    myName = name != null ? name : "";
  }

  /**
   * The declaration whose parameter list holds the parameter.
   */
  public @Nullable PsiElement getOwner() {
    return myOwner;
  }

  @Override
  public @NotNull String getName() {
    return myName;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || o.getClass() != getClass()) return false;
    TypeScriptTypeParameterGenericId other = (TypeScriptTypeParameterGenericId)o;
    return myName.equals(other.myName) && Objects.equals(myOwner, other.myOwner);
  }

  @Override
  public int hashCode() {
    return 31 * Objects.hashCode(myOwner) + myName.hashCode();
  }

  @Override
  public String toString() {
    return myName;
  }
}
