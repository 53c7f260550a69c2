package com.intellij.lang.javascript.dialects;

/**
 * Syntax that some dialects allow and others don't.
 */
public enum JSLanguageFeature {
  /**
   * XML literals in code: JSX elements, and ECMAScript for XML in ActionScript.
   */
  E4X,
  /**
   * A comma after the last parameter or argument of a function.
   */
  TRAILING_FUNCTION_COMMA
}
