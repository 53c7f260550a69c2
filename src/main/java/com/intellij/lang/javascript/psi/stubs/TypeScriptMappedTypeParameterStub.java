/*
 * Named stub for TypeScript mapped type parameters, with no accessors of its own.
 */
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptMappedTypeParameter;
import com.intellij.psi.stubs.NamedStub;

public interface TypeScriptMappedTypeParameterStub extends JSStubElement<TypeScriptMappedTypeParameter>, NamedStub<TypeScriptMappedTypeParameter> {
}
