/*
 * Named stub for TypeScript type parameters, with no accessors beyond the two interfaces it
 * extends.
 */
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.psi.stubs.NamedStub;

public interface TypeScriptTypeParameterStub extends JSStubElement<TypeScriptTypeParameter>, NamedStub<TypeScriptTypeParameter> {
}
