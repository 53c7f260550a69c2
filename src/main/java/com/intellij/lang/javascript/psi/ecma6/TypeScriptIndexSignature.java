/*
 * An index signature that is a type member with attributes and also serves as the index signature
 * of a record type.
 */
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;

public interface TypeScriptIndexSignature extends TypeScriptTypeMember, JSAttributeListOwner, JSRecordType.IndexSignature {
  TypeScriptIndexSignature[] EMPTY_ARRAY = new TypeScriptIndexSignature[0];
}
