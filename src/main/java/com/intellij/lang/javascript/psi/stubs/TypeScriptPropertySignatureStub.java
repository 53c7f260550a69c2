/*
 * Variable stub for TypeScript property signatures, adding whether the property is optional.
 */
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature;

public interface TypeScriptPropertySignatureStub extends JSVariableStub<TypeScriptPropertySignature> {
  boolean isOptional();
}
