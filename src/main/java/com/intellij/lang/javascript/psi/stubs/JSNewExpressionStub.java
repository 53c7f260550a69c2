/*
 * Generic stub type for new expressions, adding nothing to JSStubElement.
 */
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSNewExpression;

public interface JSNewExpressionStub<T extends JSNewExpression> extends JSStubElement<T> {
}
