/*
 * Stub of a TypeScript typeof type, keeping the reference text, which may be null.
 */
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeofType;

import org.jetbrains.annotations.Nullable;

public interface TypeScriptTypeofTypeStub extends JSStubElement<TypeScriptTypeofType> {
  @Nullable String getReferenceText();
}
