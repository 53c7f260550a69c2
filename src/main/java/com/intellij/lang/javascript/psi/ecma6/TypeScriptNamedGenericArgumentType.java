/*
 * Type node pairing an optional generic name with an optional type value.
 */
package com.intellij.lang.javascript.psi.ecma6;

import org.jetbrains.annotations.Nullable;

public interface TypeScriptNamedGenericArgumentType extends TypeScriptType {
  @Nullable TypeScriptType getTypeValue();

  @Nullable String getGenericName();
}
