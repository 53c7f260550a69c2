/*
 * Stands in for an enum constant with no usable value: every query returns null or false, and
 * isValid reports false, so callers can hold this object instead of a null reference.
 */
package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.EnumConstantValue;
import com.intellij.psi.PsiElement;

import java.math.BigInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class InvalidEnumConstantValue implements EnumConstantValue {
  private InvalidEnumConstantValue() {
  }

  /**
   * This is the only instance because the constructor is private; EnumTypeConstValue returns it
   * for a null serialized string and for an increment on a non-number value.
   */
  public static final EnumConstantValue INSTANCE = new InvalidEnumConstantValue();

  @Override
  public @Nullable String getStringValue() {
    return null;
  }

  @Override
  public @Nullable Double getNumericValue() {
    return null;
  }

  @Override
  public @Nullable BigInteger getBigIntValue() {
    return null;
  }

  @Override
  public @NotNull EnumConstantValue increaseNumericDelta(int delta) {
    // Stays invalid under any delta, so chained increments keep passing the invalid value along.
    return this;
  }

  @Override
  public boolean isValid() {
    return false;
  }

  @Override
  public @Nullable JSType getExpandedJSType(@Nullable PsiElement context) {
    return null;
  }

  @Override
  public @Nullable String getDescription() {
    return null;
  }

  @Override
  public @Nullable String getSerializedString() {
    return null;
  }

  @Override
  public @Nullable String getAsString() {
    return null;
  }

  @Override
  public boolean isLiteral() {
    return false;
  }
}
