/*
 * A TypeScript function with type parameters and an optional explicit this type. It also links its
 * overloads: whether it is an overload declaration or the implementation, its list of
 * declarations, and the next overload or implementation.
 */
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TypeScriptFunction extends JSFunction, TypeScriptTypeParameterListOwner {
  TypeScriptFunction[] EMPTY = new TypeScriptFunction[0];

  @Nullable JSType getExplicitThisType();

  boolean isOverloadDeclaration();

  boolean isOverloadImplementation();

  boolean hasOverloadDeclarations();

  @NotNull List<TypeScriptFunction> getOverloadDeclarations();

  @Nullable TypeScriptFunction getNextOverloadOrImplementation();
}
