/*
 * Type parameter node with an optional constraint and default, a const flag and an owner narrowed
 * to a type parameter list owner.
 */
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.util.ArrayFactory;

import org.jetbrains.annotations.Nullable;

public interface TypeScriptTypeParameter extends TypeScriptGenericOrMappedTypeParameter {
  TypeScriptTypeParameter[] EMPTY_ARRAY = new TypeScriptTypeParameter[0];
  /**
   * Returns the shared EMPTY_ARRAY for a count of zero, so empty results allocate nothing.
   */
  ArrayFactory<TypeScriptTypeParameter> ARRAY_FACTORY = count -> count == 0 ? EMPTY_ARRAY : new TypeScriptTypeParameter[count];

  @Nullable TypeScriptType getTypeConstraint();

  @Nullable TypeScriptType getDefault();

  @Override
  @Nullable TypeScriptTypeParameterListOwner getOwner();

  boolean isConst();
}
