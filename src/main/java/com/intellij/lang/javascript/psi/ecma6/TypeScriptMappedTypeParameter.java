/*
 * Mapped type parameter contract exposing an optional type element and an optional name type,
 * either of which may be null.
 */
package com.intellij.lang.javascript.psi.ecma6;

import org.jetbrains.annotations.Nullable;

public interface TypeScriptMappedTypeParameter extends TypeScriptGenericOrMappedTypeParameter {
  @Nullable TypeScriptType getTypeElement();

  @Nullable TypeScriptType getNameType();
}
