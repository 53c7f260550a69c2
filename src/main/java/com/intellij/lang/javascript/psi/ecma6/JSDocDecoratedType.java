/*
 * A JSDoc type wrapped in a decoration. It gives the decoration kind, the nested type, which may
 * be null, and whether the decoration is written after the type.
 */
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.types.JSDecoratedType;
import com.intellij.lang.javascript.psi.types.JSDecoratedType.TypeDecoration;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSDocDecoratedType extends TypeScriptType {
  @NotNull JSDecoratedType.TypeDecoration getDecorator();

  @Nullable TypeScriptType getNestedType();

  boolean isPostfix();
}
