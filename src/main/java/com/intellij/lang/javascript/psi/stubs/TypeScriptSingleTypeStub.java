/*
 * Stub of a TypeScript single type, keeping its qualified type name, which may be null.
 */
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptSingleType;

import org.jetbrains.annotations.Nullable;

public interface TypeScriptSingleTypeStub extends JSStubElement<TypeScriptSingleType> {
  @Nullable String getQualifiedTypeName();
}
