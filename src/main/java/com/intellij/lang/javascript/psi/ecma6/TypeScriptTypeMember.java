package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSRecordType.TypeMember;

/**
 * A member of an object type or an interface body.
 */
public interface TypeScriptTypeMember extends JSElement, JSRecordType.TypeMember {
  /**
   * A shared empty array, so a lookup that finds no members costs no allocation.
   */
  TypeScriptTypeMember[] EMPTY_ARRAY = new TypeScriptTypeMember[0];
}
