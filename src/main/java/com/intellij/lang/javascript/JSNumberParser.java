/*
 * Parses the text of JavaScript numeric literals. tryParseNumericValue delegates to JSStringUtil.
 * tryParseBigInt picks a radix from the literal kind, strips the sign, radix prefix, BigInt suffix
 * and underscore separators, then builds a BigInteger.
 */
package com.intellij.lang.javascript;

import com.intellij.lang.javascript.psi.JSLiteralExpressionKind;
import com.intellij.lang.javascript.psi.impl.JSLiteralExpressionImpl;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.text.StringUtil;

import java.math.BigInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSNumberParser {
  public static @Nullable Double tryParseNumericValue(@NotNull String value, boolean throwOnError) {
    Double result = JSStringUtil.parseNumericValue(value);
    // The exception is thrown only in unit test mode; elsewhere a failed parse returns null even
    // when throwOnError is true.
    if (result == null && throwOnError && ApplicationManager.getApplication().isUnitTestMode()) {
      throw new NumberFormatException("Cannot parse " + value);
    }
    return result;
  }

  private static @NotNull String getNumericLiteralText(@NotNull String text, final JSLiteralExpressionKind kind) {
    if (!kind.isNumeric()) {
      return text;
    }

    // BigInt literals drop their last character, the suffix.
    final int end = kind.isBigInteger() ? text.length() - 1 : text.length();

    if (kind.isBin() || kind.isHex() || kind == JSLiteralExpressionKind.OCT || kind == JSLiteralExpressionKind.OCT_BIGINT) {
      // These kinds carry a two-character prefix, e.g. hex BigInt "0x1Fn" gives "1F".
      return text.substring(2, end);
    }
    else if (kind == JSLiteralExpressionKind.OBSOLETE_OCT) {
      //let's remove leading '0'
      return text.substring(1, end);
    }
    return text.substring(0, end);
  }

  public static @Nullable BigInteger tryParseBigInt(final String valueText) {
    return tryParseBigInt(valueText, JSLiteralExpressionImpl.getNumericExpressionKind(valueText));
  }

  public static @Nullable BigInteger tryParseBigInt(String expressionText, final JSLiteralExpressionKind kind) {
    // Literals that are not BigInt kinds give null instead of a value.
    if (!kind.isBigInteger()) return null;

    int radix = 10;
    if (kind.isHex()) radix = 16;
    // The checks run in order, so a later matching kind overrides an earlier radix.
    if (kind.isOct()) radix = 8;
    if (kind.isBin()) radix = 2;

    String sign = "";
    // The sign is removed first because the prefix offsets assume the text starts at the literal,
    // then it is put back, e.g. "-0b1_01n" gives "-101" in radix 2, which is -5.
    if (StringUtil.startsWithChar(expressionText, '-')) {
      expressionText = expressionText.substring(1);
      sign = "-";
    }
    String number = getNumericLiteralText(expressionText, kind);
    number = sign + StringUtil.replace(number, "_", "");
    try {
      return new BigInteger(number, radix);
    } catch (NumberFormatException e) {
      return null;
    }
  }
}
