/*
 * Stub of a JSDoc decorated type, recording its not-null flag and whether it is postfix.
 */
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.JSDocDecoratedType;

public interface JSDocDecoratedTypeStub extends JSStubElement<JSDocDecoratedType> {
  boolean isNotNull();

  boolean isPostfix();
}
