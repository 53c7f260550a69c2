/*
 * An indexed access type giving its owner type element and its parameter type element, either of
 * which may be null.
 */
package com.intellij.lang.javascript.psi.ecma6;

import org.jetbrains.annotations.Nullable;

public interface TypeScriptIndexedAccessType extends TypeScriptCompileTimeType {
  @Nullable TypeScriptType getOwnerTypeElement();

  @Nullable TypeScriptType getParameterTypeElement();
}
