/*
 * Named stub of a TypeScript infer type that also exposes a variable name, which may be null.
 */
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptInferType;
import com.intellij.psi.stubs.NamedStub;

import org.jetbrains.annotations.Nullable;

public interface TypeScriptInferTypeStub extends JSStubElement<TypeScriptInferType>, NamedStub<TypeScriptInferType> {
  @Nullable String getVariableName();
}
