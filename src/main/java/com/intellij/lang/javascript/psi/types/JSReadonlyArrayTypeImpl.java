/*
 * Array type that inherits everything from JSArrayTypeImpl and differs only in reporting itself as
 * readonly.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

import java.text.CharacterIterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSReadonlyArrayTypeImpl extends JSArrayTypeImpl {
  public JSReadonlyArrayTypeImpl(@Nullable JSType _type, @NotNull JSTypeSource _source) {
    super(_type, _source);
  }

  JSReadonlyArrayTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator ci) {
    // Passes the character iterator to the matching superclass constructor.
    super(source, ci);
  }

  @Override
  public boolean isReadonly() {
    return true;
  }
}
