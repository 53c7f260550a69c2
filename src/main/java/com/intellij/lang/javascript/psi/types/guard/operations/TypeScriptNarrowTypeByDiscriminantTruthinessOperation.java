/*
 * Narrows a type after a truthiness test on one of its properties. With strict null checks and the
 * elvis flag set, a true branch first removes null and undefined from the type. If the declared
 * type has the property as a discriminant, each element is then narrowed by keeping those whose
 * property type fits the Truthy or Falsy fact for the branch.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.guard.JSTypeFacts;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardUtil;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class TypeScriptNarrowTypeByDiscriminantTruthinessOperation extends JSConditionalTypeOperationBase {
  @NotNull
  protected final String myPropertyName;
  private final boolean myElvis;

  public TypeScriptNarrowTypeByDiscriminantTruthinessOperation(@NotNull final JSTypeOperation prev,
                                                               @NotNull final String propertyName,
                                                               final boolean assumeTrue,
                                                               final boolean elvis) {
    super(prev, assumeTrue);
    myPropertyName = propertyName;
    myElvis = elvis;
  }

  public enum State {
    MATCHED_REFERENCE, MATCHED_DISCRIMINANT
  }

  @Override
  @NotNull
  public JSType applyForPrevType(@NotNull final JSApplyTypeOperationContext context, @NotNull JSType type) {
    if (context.strictNullChecks() && myElvis) {
      // Only the true branch strips nullables; a falsy property access can also come from a
      // missing owner, so the false branch keeps them.
      if (myAssumeTrue) {
        type = JSTypeUtils.removeNullableComponents(type);
      }
    }

    // The discriminant check runs on the declared type, passed both as the type and as its top
    // owner, rather than on the already narrowed type.
    if (checkDiscriminant(context, context.getDeclaredType(), context.getDeclaredType())) {
      return narrowTypeByDiscriminantTruthiness(context, type);
    }
    return type;
  }

  protected boolean checkDiscriminant(@NotNull final JSApplyTypeOperationContext context,
                                      @NotNull JSType type,
                                      @NotNull JSType topOwnerType) {
    return JSTypeGuardUtil.checkReferenceDiscriminantType(context, type, topOwnerType, myPropertyName);
  }

  @NotNull
  protected JSType narrowTypeByDiscriminantTruthiness(@NotNull final JSApplyTypeOperationContext context,
                                                      @NotNull JSType type) {
    // The branch picks the fact: the true branch keeps property types that can be truthy, the
    // false branch those that can be falsy.
    final JSTypeFacts.SimpleFact simpleFact = myAssumeTrue ? JSTypeFacts.SimpleFact.Truthy : JSTypeFacts.SimpleFact.Falsy;
    return context.narrowTypeByDiscriminant(type, myPropertyName,
                                            el -> JSTypeFacts.TYPE_FACTS
                                              .getTypeWithFact(el, simpleFact, context.getContextElement(), context.strictNullChecks()));
  }

  @Override
  protected boolean checkOwnEquality(@NotNull final JSTypeOperation sameTypeOperation) {
    // Equality at this level depends only on the property name and the elvis flag.
    return Objects
             .equals(myPropertyName, ((TypeScriptNarrowTypeByDiscriminantTruthinessOperation)sameTypeOperation).myPropertyName)
           && Objects.equals(myElvis, ((TypeScriptNarrowTypeByDiscriminantTruthinessOperation)sameTypeOperation).myElvis);
  }
}
