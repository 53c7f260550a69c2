package com.intellij.lang.javascript.psi.types;

/**
 * Whether a name stands for the static side of a declaration or for its instances.
 */
public enum JSContext {
  /**
   * UNKNOWN is used when neither side is determined.
   */
  STATIC, INSTANCE, UNKNOWN
}
