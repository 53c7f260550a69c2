/*
 * Stub of a class declaration that also records whether the class is block-scoped.
 */
package com.intellij.lang.ecmascript6.psi.stubs;

import com.intellij.lang.ecmascript6.psi.ES6Class;
import com.intellij.lang.javascript.psi.stubs.JSQualifiedStub;

public interface ES6ClassStub extends JSQualifiedStub<ES6Class> {
  boolean hasBlockScope();
}
