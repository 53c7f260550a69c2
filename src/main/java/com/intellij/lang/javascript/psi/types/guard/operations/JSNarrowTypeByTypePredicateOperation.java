/*
 * Narrows a type after a call whose expanded type is a TypeScript type predicate, either on the
 * receiver (this) or on a parameter index. The predicate applies only when its target index is
 * among the candidate arguments. It is then checked against the assertion flags, and the type is
 * narrowed to the exact guard type under TypeScript subtyping. An assertion with no guard type
 * removes nullable parts of the type. When the predicate's index is not a candidate, such an
 * assertion can instead apply a stored per-argument operation, but only for indices in
 * myMatchedNonRefs.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSTypeImpl;
import com.intellij.lang.javascript.psi.types.JSUnknownType;
import com.intellij.lang.javascript.psi.types.TypeScriptTypePredicateTypeImpl;
import com.intellij.lang.javascript.psi.types.evaluable.JSClassExpressionType;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardChecker;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardUtil;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;

import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class JSNarrowTypeByTypePredicateOperation extends JSConditionalTypeOperationBase {

  /**
   * Marks the receiver in the index sets; parameter indices are never negative, since index < 0 is
   * rejected below.
   */
  public static final int THIS_ARGUMENT = -1;

  private final @NotNull IntSet myPredicateCandidateArguments;
  /**
   * Argument indices for which an assertion with no guard type runs the matching entry of
   * myOperations.
   */
  private final @NotNull IntSet myMatchedNonRefs;
  /**
   * Per-argument operations keyed by index; if an index has no entry, the type is left unchanged.
   */
  private final Map<Integer, JSTypeOperation> myOperations;
  /**
   * When true, only assertion predicates narrow; plain boolean predicates are ignored.
   */
  private final boolean myAssertionOnly;
  private final @NotNull JSType myExpressionType;

  public JSNarrowTypeByTypePredicateOperation(final @NotNull JSTypeOperation prev,
                                              final @NotNull JSType expressionType,
                                              final @NotNull IntSet arguments,
                                              final @NotNull IntSet matchedNonRefs,
                                              boolean assumeTrue,
                                              final @NotNull Map<Integer, JSTypeOperation> operations,
                                              boolean assertionOnly) {
    super(prev, assumeTrue);
    myExpressionType = expressionType;
    myPredicateCandidateArguments = arguments;
    myMatchedNonRefs = matchedNonRefs;
    myOperations = operations;
    myAssertionOnly = assertionOnly;
  }

  private boolean isAcceptableTypeForPredicate(@NotNull JSType type) {
    // If the receiver is the only candidate, only JSTypeImpl or JSClassExpressionType types, or
    // unions of them, are narrowed; every other type is returned unchanged.
    if (myPredicateCandidateArguments.size() == 1 && myPredicateCandidateArguments.contains(THIS_ARGUMENT)) {
      return TypeScriptTypeRelations.isTypeOrUnionOf(type, JSTypeImpl.class)
             || TypeScriptTypeRelations.isTypeOrUnionOf(type, JSClassExpressionType.class);
    }
    return true;
  }

  @Override
  protected @NotNull JSType applyForPrevType(@NotNull JSApplyTypeOperationContext context,
                                             @NotNull JSType type) {

    if (!isAcceptableTypeForPredicate(type)) {
      return type;
    }

    // Expansion must come first: a predicate type that is not yet expanded fails the instanceof
    // check and falls through to the unchanged return at the end.
    JSType expressionJSType = context.expandOperationType(myExpressionType);

    if(expressionJSType instanceof TypeScriptTypePredicateTypeImpl typePredicate) {
      // An assertion predicate narrows only when myAssumeTrue is set; on the other branch the type
      // stays as it was.
      if (typePredicate.isAssertion() && !myAssumeTrue) {
        return type;
      }
      if (!typePredicate.isAssertion() && myAssertionOnly) {
        return type;
      }

      if (typePredicate.isThisParameter()) {
        if (!myPredicateCandidateArguments.contains(THIS_ARGUMENT)) {
          return type;
        }
      }
      else {
        // A negative index means the predicate names no parameter, so nothing is narrowed.
        int index = typePredicate.getParameterIndex();
        if (index < 0) {
          return type;
        }

        if (!myPredicateCandidateArguments.contains(index)) {
          // The predicate targets a parameter this reference was not passed as, so only the
          // no-guard assertion path through getAssertionNarrowedType can apply.
          return getAssertionNarrowedType(context, type, typePredicate, index);
        }
      }

      // A null exact guard type covers forms such as an assertion with no type. Only assertions
      // then strip nullable components; a plain predicate returns the type unchanged.
      JSType guardType = JSTypeGuardChecker.getExactType(typePredicate.getGuardType());
      if (guardType == null) {
        JSType assertedType = typePredicate.isAssertion() ? JSTypeUtils.removeNullableComponents(type) : type;
        return assertedType;
      }

      JSType unwrappedType = JSTypeUtils.unwrapType(type);
      if (JSTypeGuardUtil.isSourceTypeAnyAndTargetTypeFunctionOrObject(unwrappedType, guardType)) {
        return type;
      }

      // Plain any is never narrowed, while JSUnknownType, a subclass of JSAnyType, still goes on
      // to narrowing.
      if (unwrappedType instanceof JSAnyType && !(unwrappedType instanceof JSUnknownType)) {
        return type;
      }

      // Elements are matched with TypeScript subtyping in the context's subtyping setup. Both the
      // original and the narrowed type go to processNeverType so it can handle an empty result.
      JSType narrowedType = context.getNarrowedType(type, guardType, myAssumeTrue,
                                                    (el1, el2) -> TypeScriptTypeRelations.isTypeSubtypeOf(el1, el2, context.getSubtypingProcessingContext()));
      return context.processNeverType(type, narrowedType);
    }

    return type;
  }

  private @NotNull JSType getAssertionNarrowedType(@NotNull JSApplyTypeOperationContext context, @NotNull JSType type,
                                                   @NotNull TypeScriptTypePredicateTypeImpl typePredicate, int index) {
    // Both conditions must hold, an assertion and no guard type, and the index must be in
    // myMatchedNonRefs. Otherwise the type is returned as is.
    if (typePredicate.isAssertion() && typePredicate.getGuardType() == null) {
      if (myMatchedNonRefs.contains(index)) {
        JSTypeOperation operation = myOperations.get(index);
        return operation == null ? type : operation.apply(context, type);
      }
    }
    return type;
  }


  @Override
  protected boolean checkOwnEquality(@NotNull JSTypeOperation sameTypeOperation) {
    JSNarrowTypeByTypePredicateOperation operation = (JSNarrowTypeByTypePredicateOperation)sameTypeOperation;
    // Equality compares the assertion flag, both index sets and the expression type; the map of
    // per-argument operations is not compared.
    return myAssertionOnly == operation.myAssertionOnly &&
           myPredicateCandidateArguments.equals(operation.myPredicateCandidateArguments) &&
           myMatchedNonRefs.equals(operation.myMatchedNonRefs) &&
           myExpressionType.equals(operation.myExpressionType);
  }
}
