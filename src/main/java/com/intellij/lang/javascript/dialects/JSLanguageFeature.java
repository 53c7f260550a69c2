package com.intellij.lang.javascript.dialects;

/**
 * Syntax that some dialects allow and others don't.
 */
public enum JSLanguageFeature {
  /**
   * XML literals in code (ECMAScript for XML).
   */
  E4X,
  /**
   * A comma after the last parameter or argument of a function.
   */
  TRAILING_FUNCTION_COMMA
}
