/*
 * Qualified stub for variables, adding const and private-name flags.
 */
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSVariable;

public interface JSVariableStub<T extends JSVariable> extends JSQualifiedStub<T> {
  boolean isConst();

  boolean isPrivateName();
}
