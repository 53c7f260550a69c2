package com.intellij.lang.javascript.presentable;

/**
 * How a described element kind is written: as it is in the bundle, with its first letter capital, or in title case.
 */
public enum Capitalization {
  /**
   * LowerCase changes nothing; the bundle text is shown exactly as stored.
   */
  LowerCase, UpperCase, Title
}
