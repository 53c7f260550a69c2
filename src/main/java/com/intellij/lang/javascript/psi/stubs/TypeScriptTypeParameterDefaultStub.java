/*
 * Stub type for TypeScript type parameter defaults, with no accessors beyond JSStubElement.
 */
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterDefault;

public interface TypeScriptTypeParameterDefaultStub extends JSStubElement<TypeScriptTypeParameterDefault> {
}
