/*
 * Stub type for array literal expressions, with no accessors beyond JSStubElement.
 */
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;

public interface JSArrayLiteralExpressionStub extends JSStubElement<JSArrayLiteralExpression> {
}
