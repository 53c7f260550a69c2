/*
 * Narrows a type after a check that compares one of its properties against an expression, as in a
 * discriminated-union test. Under strict null checks with the elvis flag set, it first removes
 * null and undefined from the incoming type when the comparison shows the owner cannot be absent.
 * It then hands each candidate element to narrowTypeByDiscriminant, which applies an inner
 * equality operation to that element's property. The inner operation is built once in the
 * constructor and also drives equality between operations.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.JSUnionType;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardUtil;
import com.intellij.lang.javascript.psi.types.primitives.JSNullType;
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.containers.ContainerUtil;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptNarrowTypeByDiscriminantEqualityOperation extends JSConditionalTypeOperationBase {
  /**
   * Sentinel property name: when it is used, only the null-stripping step applies and discriminant
   * narrowing is skipped.
   */
  public static final String ELVIS_PROP = "_$_$ELVIS$_$_";
  @NotNull
  protected final JSNarrowTypeByEqualityOperation myEqualityOperation;
  @NotNull
  protected final String myPropertyName;
  private final boolean myElvis;

  public TypeScriptNarrowTypeByDiscriminantEqualityOperation(@NotNull final JSTypeOperation prev,
                                                             @NotNull final IElementType sign,
                                                             @NotNull final JSExpression toCheck,
                                                             @NotNull final String propertyName,
                                                             final boolean assumeTrue,
                                                             final boolean elvis) {
    super(prev, assumeTrue);
    myPropertyName = propertyName;
    myElvis = elvis;
    // The inner operation starts from START rather than prev, so it narrows only the property type
    // that narrowTypeByDiscriminant passes in, not the outer chain.
    myEqualityOperation = new JSNarrowTypeByEqualityOperation(JSEmptyOperation.START, sign, toCheck, assumeTrue);
  }

  /**
   * True when the compared type is undefined-like itself or has such a union member; for example
   * string|undefined returns true, so a true branch keeps null in the owner.
   */
  private static boolean hasUndefinedComponent(final JSType composite, final boolean isDoubleEquals) {
    return isUndefinedType(composite, isDoubleEquals) ||
           composite instanceof JSUnionType && ContainerUtil.exists(((JSUnionType)composite).getTypes(), t -> isUndefinedType(t, isDoubleEquals));
  }

  private static boolean isUndefinedType(@Nullable final JSType composite, final boolean isDoubleEquals) {
    // Null counts as undefined only under loose equality, because == undefined also matches null.
    return composite instanceof JSUndefinedType || isDoubleEquals && composite instanceof JSNullType;
  }

  @Override
  @NotNull
  protected JSType applyForPrevType(@NotNull final JSApplyTypeOperationContext context, @NotNull JSType type) {
    if (context.strictNullChecks() && myElvis) {
      JSType operationType = context.expandOperationType(myEqualityOperation.myExpressionType);
      final boolean isDoubleEquals = myEqualityOperation.myDoubleEquals;
      // An any-typed operand could be undefined, so nothing is stripped.
      if (!JSTypeUtils.isAnyType(operationType)) {
        // True branch: the property equals a value that cannot be undefined, so the owner exists.
        // False branch: the property differs from undefined, so the owner exists as well.
        if (myAssumeTrue && !hasUndefinedComponent(operationType, isDoubleEquals) || 
            !myAssumeTrue && isUndefinedType(operationType, isDoubleEquals)) {
          type = JSTypeUtils.removeNullableComponents(type);
        }
      }
    }
    if (!myPropertyName.equals(ELVIS_PROP) && checkReference(context, type)) {
      // Each element of the owner type is narrowed by applying the inner equality operation to its
      // property type.
      return context.narrowTypeByDiscriminant(type, myPropertyName, el -> myEqualityOperation.apply(context, el));
    }
    return type;
  }

  private boolean checkReference(@NotNull final JSApplyTypeOperationContext context,
                                 @NotNull JSType type) {
    return JSTypeGuardUtil.checkReferenceDiscriminantType(context, type, context.getDeclaredType(), myPropertyName);
  }

  @Override
  protected boolean checkOwnEquality(@NotNull final JSTypeOperation sameTypeOperation) {
    // The cast assumes the caller passes an operation of this same class.
    TypeScriptNarrowTypeByDiscriminantEqualityOperation operation = (TypeScriptNarrowTypeByDiscriminantEqualityOperation)sameTypeOperation;
    return myEqualityOperation.checkOwnEquality(operation.myEqualityOperation) &&
           Objects.equals(myPropertyName, operation.myPropertyName) && myElvis == operation.myElvis;
  }
}
