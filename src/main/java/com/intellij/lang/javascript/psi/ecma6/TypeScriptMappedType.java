/*
 * A mapped type with its type parameter, its result type, and readonly and optional modifiers,
 * each of which also has a minus form.
 */
package com.intellij.lang.javascript.psi.ecma6;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TypeScriptMappedType extends TypeScriptCompileTimeType {
  @Nullable TypeScriptMappedTypeParameter getTypeParameter();

  @Nullable TypeScriptType getResultTypeElement();

  boolean isReadonly();

  boolean isMinusReadonly();

  boolean isOptional();

  boolean isMinusOptional();

  /**
   * Looks up a type parameter by name and may return null.
   */
  @Nullable TypeScriptGenericOrMappedTypeParameter getTypeParameter(@NotNull String name);
}
