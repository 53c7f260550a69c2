/*
 * Base of the function stubs: qualified stub data plus getter, setter and anonymous-call flags.
 */
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSFunction;

public interface JSFunctionStubBase<T extends JSFunction> extends JSQualifiedStub<T> {
  boolean isGetProperty();

  boolean isSetProperty();

  boolean isAnonymousFunCall();
}
