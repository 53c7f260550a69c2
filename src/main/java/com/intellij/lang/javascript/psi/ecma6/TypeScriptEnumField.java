/*
 * An enum member seen as a field; both its computed value and its owning enum may be null.
 */
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSField;

import org.jetbrains.annotations.Nullable;

public interface TypeScriptEnumField extends JSField {
  @Nullable EnumConstantValue getConstantValue();

  @Nullable TypeScriptEnum getOwner();
}
