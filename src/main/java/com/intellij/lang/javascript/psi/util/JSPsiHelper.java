package com.intellij.lang.javascript.psi.util;

/**
 * PSI helpers a dialect hands out through its handlers factory; dialects with their own rules
 * subclass it.
 */
public class JSPsiHelper {
  public static final JSPsiHelper INSTANCE = new JSPsiHelper();

  /**
   * The constructor is protected, so only subclasses and INSTANCE create helpers.
   */
  protected JSPsiHelper() {
  }
}
