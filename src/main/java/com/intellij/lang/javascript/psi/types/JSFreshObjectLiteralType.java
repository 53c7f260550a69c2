package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecordType;

/**
 * A freshly created object literal type. Removing its freshness converts it to a regular record type.
 */
public interface JSFreshObjectLiteralType extends JSRecordType {
  /**
   * Returns a plain record type with the same members, so the result no longer counts as fresh.
   */
  JSRecordTypeImpl removeFreshness();
}
