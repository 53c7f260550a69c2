/*
 * An infer type that declares a type parameter; its variable name and its constraint may each be
 * null.
 */
package com.intellij.lang.javascript.psi.ecma6;

import org.jetbrains.annotations.Nullable;

public interface TypeScriptInferType extends TypeScriptType, TypeScriptGenericOrMappedTypeParameter {
  @Nullable String getVariableName();

  @Nullable JSTypeDeclaration getConstraintType();
}
