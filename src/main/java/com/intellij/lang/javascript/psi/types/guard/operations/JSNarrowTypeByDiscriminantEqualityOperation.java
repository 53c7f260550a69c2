/*
 * Extends discriminant narrowing on a property of the checked expression with a fallback for loose
 * inequality. The superclass result is used only when it actually changed the type and is not
 * never. In other cases, a `!=` check against null or undefined under a false assumption adds the
 * checked property to the type, and any remaining case keeps the type as it is.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardUtil;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverType;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public final class JSNarrowTypeByDiscriminantEqualityOperation extends TypeScriptNarrowTypeByDiscriminantEqualityOperation {
  /**
   * Keeps the checked expression so it can be passed as the navigation element when the property
   * is appended.
   */
  private final JSExpression myNavigationElement;

  public JSNarrowTypeByDiscriminantEqualityOperation(@NotNull JSTypeOperation prev,
                                                     @NotNull IElementType sign,
                                                     @NotNull JSExpression toCheck,
                                                     @NotNull String propertyName,
                                                     boolean assumeTrue, boolean elvis) {
    super(prev, sign, toCheck, propertyName, assumeTrue, elvis);
    myNavigationElement = toCheck;
  }

  @NotNull
  @Override
  protected JSType applyForPrevType(@NotNull JSApplyTypeOperationContext context, @NotNull JSType type) {
    JSType narrowByDiscriminant = super.applyForPrevType(context, type);
    // Identity comparison: a result that is the same object, or a never type, counts as no
    // narrowing and falls through.
    if (narrowByDiscriminant != type && !(narrowByDiscriminant instanceof TypeScriptNeverType)) return narrowByDiscriminant;

    // Reads the looseness flag and value type from the equality operation that the parent class
    // holds.
    final boolean isNonStrictEquality = myEqualityOperation.myDoubleEquals;
    JSType expType = context.expandOperationType(myEqualityOperation.myExpressionType);
    if (!myAssumeTrue && isNonStrictEquality && JSTypeUtils.isNullOrUndefinedType(expType)) {
      // non-strict inequality against null or undefined: append the checked property to the type
      return JSTypeGuardUtil.appendProperty(type, myPropertyName, myNavigationElement, context.getContextElement());
    }

    // A never result from the superclass is discarded here as well.
    return type;
  }
}
