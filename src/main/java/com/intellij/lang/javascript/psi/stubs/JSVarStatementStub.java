/*
 * Stub type for var statements, adding nothing to JSStubElement.
 */
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSVarStatement;

public interface JSVarStatementStub extends JSStubElement<JSVarStatement> {
}
