/*
 * Pairs a function item with the substitutor for the generic arguments of one call, in two final
 * fields. Equality and hashing use both parts, so the same function under two different
 * substitutions gives two distinct keys. The getters return the same values as the public fields.
 */
package com.intellij.javascript;

import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import org.jetbrains.annotations.NotNull;

import java.util.Objects;

/**
 * A function (or call signature) together with the substitutor of the generic arguments it is called with.
 */
public final class JSFunctionWithSubstitutor {
  public final @NotNull JSFunctionItem myFunctionItem;
  public final @NotNull JSTypeSubstitutor myTypeSubstitutor;

  public JSFunctionWithSubstitutor(@NotNull JSFunctionItem functionItem, @NotNull JSTypeSubstitutor typeSubstitutor) {
    myFunctionItem = functionItem;
    myTypeSubstitutor = typeSubstitutor;
  }

  public @NotNull JSFunctionItem getFunctionItem() {
    return myFunctionItem;
  }

  public @NotNull JSTypeSubstitutor getTypeSubstitutor() {
    return myTypeSubstitutor;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof JSFunctionWithSubstitutor)) return false;
    JSFunctionWithSubstitutor that = (JSFunctionWithSubstitutor)o;
    return myFunctionItem.equals(that.myFunctionItem) && myTypeSubstitutor.equals(that.myTypeSubstitutor);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myFunctionItem, myTypeSubstitutor);
  }

  @Override
  public String toString() {
    // An empty substitutor prints only the function, and a non-empty one is appended after " with
    // ".
    return myFunctionItem + (myTypeSubstitutor.isEmpty() ? "" : " with " + myTypeSubstitutor);
  }
}
