/*
 * Literal kinds, grouped by query methods; the numeric and BigInt checks depend on the order of
 * the constants.
 */
package com.intellij.lang.javascript.psi;

/**
 * The kind of a literal, with the radix and the BigInt suffix of numeric ones.
 */
public enum JSLiteralExpressionKind {
  QUOTED, TEMPLATE_NO_ARGS, TEMPLATE_WITH_ARGS,
  BOOLEAN, NULL, UNDEFINED, REGEXP, XML,
  DEC, HEX, OCT, OBSOLETE_OCT, BIN,
  DEC_BIGINT, HEX_BIGINT, OCT_BIGINT, BIN_BIGINT;

  public boolean isQuoted() {
    return this == QUOTED || this == TEMPLATE_NO_ARGS || this == TEMPLATE_WITH_ARGS;
  }

  /**
   * Every constant from DEC onward is numeric, so any non-numeric kind must be declared before
   * DEC.
   */
  public boolean isNumeric() {
    return ordinal() >= DEC.ordinal();
  }

  /**
   * The constants from DEC_BIGINT to the end are BigInt; e.g. HEX_BIGINT is also numeric and hex.
   */
  public boolean isBigInteger() {
    return ordinal() >= DEC_BIGINT.ordinal();
  }

  public boolean isHex() {
    return this == HEX || this == HEX_BIGINT;
  }

  public boolean isOct() {
    return this == OCT || this == OBSOLETE_OCT || this == OCT_BIGINT;
  }

  public boolean isBin() {
    return this == BIN || this == BIN_BIGINT;
  }
}
