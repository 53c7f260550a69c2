package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.types.structure.JSTypeStructure;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A function or an implicit element that stands for one: its parameters and return type.
 */
public interface JSFunctionItem extends JSPsiElementBase {
  /**
   * Null when the return type is unknown.
   */
  @Nullable JSType getReturnType();

  /**
   * Never null; an item with no parameters gives an empty array.
   */
  JSParameterItem @NotNull [] getParameters();

  JSParameterItem @NotNull [] getParameterVariables();

  boolean isGetProperty();

  boolean isSetProperty();

  boolean isReferencesArguments();

  boolean isOverride();

  @Nullable JSTypeStructure getReturnTypeStructure();
}
