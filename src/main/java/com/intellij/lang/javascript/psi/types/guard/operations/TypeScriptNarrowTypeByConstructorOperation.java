/*
 * Narrows a type for a constructor comparison by reusing instanceof narrowing. One
 * JSNarrowTypeByInstanceOfOperation is built over the same previous operation, checked expression
 * and branch flag, and both type application and equality checks are forwarded to it.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;

import org.jetbrains.annotations.NotNull;

/**
 * Narrows a type by a constructor check, delegating to the instanceof narrowing.
 */
public final class TypeScriptNarrowTypeByConstructorOperation extends JSConditionalTypeOperationBase {

  @NotNull private final JSNarrowTypeByInstanceOfOperation myEqualityOperation;

  public TypeScriptNarrowTypeByConstructorOperation(@NotNull JSTypeOperation prev,
                                                    @NotNull JSExpression toCheck,
                                                    boolean assumeTrue) {
    super(prev, assumeTrue);
    myEqualityOperation = new JSNarrowTypeByInstanceOfOperation(prev, toCheck, assumeTrue);
  }

  @Override
  @NotNull
  protected JSType applyForPrevType(@NotNull JSApplyTypeOperationContext context, @NotNull JSType type) {
    return myEqualityOperation.applyForPrevType(context, type);
  }

  @Override
  protected boolean checkOwnEquality(@NotNull JSTypeOperation sameTypeOperation) {
    TypeScriptNarrowTypeByConstructorOperation operation = (TypeScriptNarrowTypeByConstructorOperation)sameTypeOperation;

    // Two constructor operations are equal exactly when their inner instanceof operations are.
    return myEqualityOperation.checkOwnEquality(operation.myEqualityOperation);
  }
}
