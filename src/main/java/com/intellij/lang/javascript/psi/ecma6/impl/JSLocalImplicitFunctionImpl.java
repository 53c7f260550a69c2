/*
 * Extends the implicit element with a return type and a parameter array, fixing the kind to
 * Function and leaving the element's own JSType null.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSParameterItem;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.structure.JSTypeStructure;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A local implicit function: a name with a return type and parameters, provided by another element.
 */
public class JSLocalImplicitFunctionImpl extends JSLocalImplicitElementImpl implements JSFunctionItem {
  private final @Nullable JSType myReturnType;
  private final JSParameterItem @NotNull [] myParameters;

  public JSLocalImplicitFunctionImpl(@NotNull String name, @Nullable JSType returnType, @NotNull PsiElement provider,
                                     JSParameterItem @NotNull ... parameters) {
    // Passing null as the type makes getJSType and getTypeString return null; the function's type
    // lives only in myReturnType.
    super(name, null, provider, Type.Function);
    myReturnType = returnType;
    myParameters = parameters;
  }

  @Override
  public @Nullable JSType getReturnType() {
    return myReturnType;
  }

  @Override
  public @Nullable JSTypeStructure getReturnTypeStructure() {
    return myReturnType;
  }

  @Override
  public JSParameterItem @NotNull [] getParameters() {
    // The constructor's array is kept and returned as is by both parameter getters, so changes to
    // it are visible through the element.
    return myParameters;
  }

  @Override
  public JSParameterItem @NotNull [] getParameterVariables() {
    return myParameters;
  }

  @Override
  public boolean isGetProperty() {
    // An implicit function is never an accessor, never reads arguments and never overrides.
    return false;
  }

  @Override
  public boolean isSetProperty() {
    return false;
  }

  @Override
  public boolean isReferencesArguments() {
    return false;
  }

  @Override
  public boolean isOverride() {
    return false;
  }
}
