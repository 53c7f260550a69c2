/*
 * Narrows the type of a value reached through a property whose value a switch statement tests, for
 * one range of its case clauses. The property name comes from the reference expression. If that
 * name is known and the type passes the discriminant check against the context's declared type,
 * the context narrows the type by that property. Each property type is run through a nested
 * discriminant operation built for the same clause range. In every other case the type passes
 * through unchanged.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSSwitchStatement;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSNarrowTypeBySwitchOperation extends JSChainedTypeOperationBase {
  @Nullable private final String myPropertyName;
  private final @NotNull JSNarrowTypeBySwitchDiscriminantOperation myDiscriminantOperation;

  public JSNarrowTypeBySwitchOperation(final @NotNull JSTypeOperation prev,
                                       final @NotNull JSSwitchStatement statement,
                                       final @NotNull JSReferenceExpression referenceExpression, final int start, final int end) {
    super(prev);
    // getReferenceName may yield null, and applyForPrevType then skips narrowing entirely.
    myPropertyName = referenceExpression.getReferenceName();
    // The nested operation is rooted at JSEmptyOperation.START instead of prev, so it is chained
    // apart from this operation's predecessor and acts only on each property type handed to it.
    myDiscriminantOperation = new JSNarrowTypeBySwitchDiscriminantOperation(JSEmptyOperation.START, statement, start, end);
  }

  @Override
  protected @NotNull JSType applyForPrevType(@NotNull JSApplyTypeOperationContext context, @NotNull JSType type) {
    if (myPropertyName != null && JSTypeGuardUtil.checkReferenceDiscriminantType(context, type, context.getDeclaredType(), myPropertyName)) {
      return context.narrowTypeByDiscriminant(type, myPropertyName, t -> myDiscriminantOperation.apply(context, t));
    }
    else {
      return type;
    }
  }
}
