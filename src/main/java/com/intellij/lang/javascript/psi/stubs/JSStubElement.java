/*
 * Common base of the JavaScript stubs, narrowing StubElement to JSElement PSI.
 */
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.stubs.StubElement;

public interface JSStubElement<T extends JSElement> extends StubElement<T> {
}
