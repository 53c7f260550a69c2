/*
 * Stub of a TypeScript type predicate: a parameter name that may be null, and whether the
 * predicate is an assertion.
 */
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypePredicate;

import org.jetbrains.annotations.Nullable;

public interface TypeScriptTypePredicateStub extends JSStubElement<TypeScriptTypePredicate> {
  @Nullable String getParameterName();

  boolean isAssertion();
}
