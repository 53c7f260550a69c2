/*
 * Substitutes type arguments for generic parameters and generic this types, looking each up by its
 * generic id in the substitutor; a type with no entry, and any other type, is returned unchanged.
 * copyWithSubstitution gives a transformer over another substitutor without changing this one.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.types.JSGenericParameterType;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.javascript.psi.types.TypeScriptGenericThisTypeImpl;

import org.jetbrains.annotations.NotNull;

/**
 * Replaces generic parameters with their arguments.
 */
public class JSApplyGenericsTransformer implements JSRecursiveTypeTransformer {
  private final @NotNull JSTypeSubstitutor myArguments;

  public JSApplyGenericsTransformer(@NotNull JSTypeSubstitutor arguments) {
    myArguments = arguments;
  }

  public @NotNull JSTypeSubstitutor getTypeArguments() {
    return myArguments;
  }

  public @NotNull JSApplyGenericsTransformer copyWithSubstitution(@NotNull JSTypeSubstitutor arguments) {
    return new JSApplyGenericsTransformer(arguments);
  }

  @Override
  public JSType fun(JSType type) {
    // If T's id maps to string, string is returned; an unmapped T stays T.
    if (type instanceof JSGenericParameterType) {
      JSType argument = myArguments.get(((JSGenericParameterType)type).getGenericId());
      if (argument != null) return argument;
    }
    if (type instanceof TypeScriptGenericThisTypeImpl) {
      JSType argument = myArguments.get(((TypeScriptGenericThisTypeImpl)type).getGenericId());
      if (argument != null) return argument;
    }
    return type;
  }
}
