package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The type of a callable: its parameters, return type and the type {@code this} has in it.
 */
public interface JSFunctionType extends JSType {
  /**
   * Never null; a type without parameters has an empty list.
   */
  @NotNull List<JSParameterTypeDecorator> getParameters();

  @Nullable JSType getReturnType();

  @NotNull JSFunctionType copyWithReturnType(@NotNull JSType newReturnType);

  @NotNull JSFunctionType copyWithParameters(@NotNull List<JSParameterTypeDecorator> parameters);

  @Nullable JSType getThisType();

  boolean hasGenericArguments();

  /**
   * The function the type was built from, if it was built from one.
   */
  default @Nullable PsiElement getSourceFunctionItem() {
    PsiElement element = getSourceElement();
    // Null both when there is no source element and when it is something other than a function
    // item.
    return element instanceof JSFunctionItem ? element : null;
  }
}
