/*
 * Stub of a TypeScript named generic argument type, keeping the generic name, which may be null.
 */
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptNamedGenericArgumentType;

import org.jetbrains.annotations.Nullable;

public interface TypeScriptNamedGenericArgumentTypeStub extends JSStubElement<TypeScriptNamedGenericArgumentType> {
  @Nullable String getGenericName();
}
