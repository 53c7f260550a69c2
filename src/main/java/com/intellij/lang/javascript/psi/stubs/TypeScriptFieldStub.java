/*
 * Variable stub for TypeScript fields, adding whether the field is optional.
 */
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSVariable;

public interface TypeScriptFieldStub extends JSVariableStub<JSVariable> {
  boolean isOptional();
}
