package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.psi.PsiElement;

import java.math.BigInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The computed value of an enum member: a number, a string or an invalid value.
 */
public interface EnumConstantValue {
  @Nullable String getStringValue();

  /**
   * Boxed so that null can mean the value is not a number.
   */
  @Nullable Double getNumericValue();

  @Nullable BigInteger getBigIntValue();

  @NotNull EnumConstantValue increaseNumericDelta(int delta);

  @Nullable String getSerializedString();

  @Nullable String getAsString();

  boolean isLiteral();

  /**
   * False for the invalid value the interface describes.
   */
  boolean isValid();

  @Nullable JSType getExpandedJSType(@Nullable PsiElement context);

  @Nullable String getDescription();
}
