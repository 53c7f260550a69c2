/*
 * Property member of an object type that is also a field, may carry a computed name and an
 * attribute list, and exposes a nullable key type.
 */
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;

import org.jetbrains.annotations.Nullable;

public interface TypeScriptPropertySignature extends TypeScriptTypeMember, JSField, JSComputedPropertyNameOwner, JSAttributeListOwner {
  @Nullable JSType getKeyType();
}
