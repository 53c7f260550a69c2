/*
 * Stub type for JSDoc function types, adding nothing to JSStubElement.
 */
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.JSDocFunctionType;

public interface JSDocFunctionTypeStub extends JSStubElement<JSDocFunctionType> {
}
