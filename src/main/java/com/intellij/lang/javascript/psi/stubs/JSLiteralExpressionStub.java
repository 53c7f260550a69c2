/*
 * Stub type for literal expressions, adding nothing to JSStubElement.
 */
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSLiteralExpression;

public interface JSLiteralExpressionStub extends JSStubElement<JSLiteralExpression> {
}
