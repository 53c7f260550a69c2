/*
 * Stub of a TypeScript mapped type, recording its readonly and optional modifiers in both plain
 * and minus form.
 */
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptMappedType;

public interface TypeScriptMappedTypeStub extends JSStubElement<TypeScriptMappedType> {
  boolean isReadonly();

  boolean isMinusReadonly();

  boolean isOptional();

  boolean isMinusOptional();
}
