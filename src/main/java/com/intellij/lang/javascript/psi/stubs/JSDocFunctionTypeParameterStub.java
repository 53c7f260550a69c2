/*
 * Stub of a parameter of a JSDoc function type: a name that may be null, plus optional, rest, this
 * and new flags.
 */
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.JSDocFunctionTypeParameter;

import org.jetbrains.annotations.Nullable;

public interface JSDocFunctionTypeParameterStub extends JSStubElement<JSDocFunctionTypeParameter> {
  @Nullable String getName();

  boolean isOptional();

  boolean isRest();

  boolean isThis();

  boolean isNew();
}
