/*
 * A JSDoc function type whose parameters come back as a non-null array.
 */
package com.intellij.lang.javascript.psi.ecma6;

import org.jetbrains.annotations.NotNull;

public interface JSDocFunctionType extends TypeScriptType {
  JSDocFunctionTypeParameter @NotNull [] getFunctionParameters();
}
