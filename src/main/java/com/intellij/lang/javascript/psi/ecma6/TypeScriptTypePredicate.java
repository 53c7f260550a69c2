/*
 * Type predicate node exposing a guard type, parameter references by index, by matched parameter
 * and by name, a this-form flag and an assertion flag.
 */
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public interface TypeScriptTypePredicate extends TypeScriptType {
  @Nullable JSType getGuardType();

  int getParameterIndex();

  @Nullable JSParameter getParameterMatchName();

  @Nullable PsiElement getNameIdentifier();

  boolean isThisType();

  @Nullable String getParameterName();

  boolean isAssertion();
}
