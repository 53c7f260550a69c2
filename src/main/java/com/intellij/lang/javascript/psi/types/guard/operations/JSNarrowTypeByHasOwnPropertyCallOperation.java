/*
 * Chained type operation that adds the property named by a hasOwnProperty string argument to the
 * type produced by the previous operation, so code guarded by that call sees the property on the
 * object. It stores the name and an optional element, then hands both to
 * JSTypeGuardUtil.appendProperty.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardUtil;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * hasOwnProperty() call changes object's statically derived property set.
 */
public final class JSNarrowTypeByHasOwnPropertyCallOperation extends JSChainedTypeOperationBase {
  @NotNull private final String myValue;
  @Nullable private final PsiElement myNavigationElement;

  /**
   * @param value literal string constant used as argument of hasOwnProperty call
   */
  public JSNarrowTypeByHasOwnPropertyCallOperation(@NotNull JSTypeOperation prev,
                                                   @NotNull String value,
                                                   @Nullable PsiElement resolveContext) {
    super(prev);
    myValue = value;
    myNavigationElement = resolveContext;
  }

  @Override
  @NotNull
  public JSType applyForPrevType(@NotNull JSApplyTypeOperationContext context, @NotNull JSType prevType) {
    // The constructor's resolve-context element is passed as the property's navigation target, and
    // the operation context's element is passed separately as the context for the append.
    JSType type = JSTypeGuardUtil.appendProperty(prevType, myValue, myNavigationElement, context.getContextElement());
    return type;
  }
}
