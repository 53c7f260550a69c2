/*
 * Computes the type a variable or property holds after an assignment, declaration or for-in step,
 * as one link in a chain of type operations that each wrap a previous operation (myPrev). The
 * constructor inspects the element once and keeps only derived facts: the right-hand side's
 * operation type, its null/undefined decorations and several flags. applyWithoutCache uses these
 * to choose a result. Logical compound assignments combine the previous type with the right side,
 * auto-typed arrays and variables take the initializer's type, and a declared union is filtered to
 * the members the assigned type may fit. inferTypeDecoratorsImpl takes null/undefined decorations
 * from the initializer, or from the previous operation when the old value can survive.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.ecmascript6.TypeScriptTypeEvaluator;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSForInStatement;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSNamedExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSDecoratedType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTypeCastUtil;
import com.intellij.lang.javascript.psi.types.JSUnionType;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardChecker;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardUtil;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverType;
import com.intellij.lang.javascript.psi.util.JSDestructuringUtil;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptNarrowTypeByAssignmentOperation extends JSCacheableTypeOperation {
  @NotNull private final JSTypeOperation myPrev;
  /**
   * Null/undefined decorations read from the initializer's syntax. The set is empty when there is
   * no own initializer, for example in the for-in branch or when a destructured result did not
   * come from the whole expression.
   */
  @NotNull private final Set<JSDecoratedType.TypeDecoration> myInitializerDecorators;
  /**
   * Operation type of the right-hand side, or of the for-in collection. Null means nothing is
   * assigned, and a plain assignment then falls back to myPrev unchanged.
   */
  @Nullable private final JSType myInitializerExpressionType;
  private final boolean myForInStatement;
  private final boolean myIsEmptyArray;
  private final boolean myHasInitializer;
  private final boolean myDeclarationPlace;
  private final boolean myReadWrite;
  private final boolean myHasCircularThisPropertyAssignments;
  private final boolean myIsInConstructor;
  /**
   * Operator of a binary assignment element, used only to recognise ??=, &&= and ||=.
   */
  @Nullable private final IElementType myBinaryExpressionSign;

  public TypeScriptNarrowTypeByAssignmentOperation(@NotNull JSTypeOperation prev,
                                                   @NotNull PsiElement element,
                                                   @NotNull ReadWriteAccessDetector.Access access,
                                                   boolean isDeclarationPlace,
                                                   boolean hasCircularThisPropertyAssignments,
                                                   boolean isInConstructor) {
    myPrev = prev;
    myReadWrite = access == ReadWriteAccessDetector.Access.ReadWrite;
    JSExpression ownInitializer = null;
    // For-in stores the collection's type, and evaluateInitializerType later takes its indexable
    // component type. It does not count as an initializer, so decorations come from myPrev.
    if (element instanceof JSForInStatement) {
      JSExpression collectionExpression = ((JSForInStatement)element).getCollectionExpression();
      myInitializerExpressionType = collectionExpression == null ? null : JSTypeGuardUtil.getOperationType(collectionExpression);
      myHasInitializer = false;
    }
    else {
      // The Refs act as out-parameters, because getInitializerType returns the type but must also
      // report whether an initializer exists and which expression it is.
      Ref<Boolean> hasInitializer = Ref.create(Boolean.FALSE);
      Ref<JSExpression> ownInitializerRef = Ref.create();
      myInitializerExpressionType = getInitializerType(element, hasInitializer, ownInitializerRef);
      myHasInitializer = hasInitializer.get();
      ownInitializer = ownInitializerRef.get();
    }
    myInitializerDecorators = getInitializerDecorators(ownInitializer);
    myForInStatement = element instanceof JSForInStatement;
    myDeclarationPlace = isDeclarationPlace;
    // At a declaration place this is true regardless of the initializer, so an auto array starts
    // evolving from never.
    myIsEmptyArray = myDeclarationPlace || JSTypeGuardUtil.isEmptyArrayExpression(ownInitializer);
    myBinaryExpressionSign = element instanceof JSBinaryExpression ? ((JSBinaryExpression)element).getOperationSign() : null;
    myHasCircularThisPropertyAssignments = hasCircularThisPropertyAssignments;
    myIsInConstructor = isInConstructor;
  }

  @Nullable
  protected JSType getInitializerType(@NotNull PsiElement element,
                                      @NotNull Ref<Boolean> hasInitializer,
                                      @NotNull Ref<JSExpression> ownInitializer) {
    PsiElement parent = element.getContext();
    // Destructuring: the element's type is derived from the pattern's initializer through a
    // callback that records the expression it was given and that expression's own type.
    if (JSDestructuringUtil.isDestructuring(parent) || JSDestructuringUtil.isAssignmentPatternElement(parent)) {
      Ref<JSType> initializerOwnType = Ref.create();
      Ref<JSExpression> initializerRef = Ref.create();
      JSType result = JSDestructuringUtil.getTypeFromInitializer(element, expression -> {
        initializerRef.set(expression);
        JSType type = expression != null ? JSTypeGuardUtil.getOperationType(expression) : null;
        initializerOwnType.set(type);
        return type;
      });
      // Set whenever the callback received a non-null expression, even if no type could be derived
      // from it.
      hasInitializer.set(initializerRef.get() != null);
      // The expression counts as this element's own initializer only when the result is the very
      // same object computed from it. Otherwise its literal form would wrongly drive decorations
      // and empty-array detection.
      ownInitializer.set(result != null && result == initializerOwnType.get() ? initializerRef.get() : null);
      return result;
    }
    JSExpression expression = JSTypeGuardUtil.getInitializerExpression(element);
    ownInitializer.set(expression);
    hasInitializer.set(expression != null);
    return expression != null ? JSTypeGuardUtil.getOperationType(expression) : null;
  }

  @NotNull
  private static Set<JSDecoratedType.TypeDecoration> getInitializerDecorators(@Nullable JSExpression initializer) {
    if (initializer == null) {
      return Collections.emptySet();
    }
    // Undefined and null are checked before the literal test below, so a null literal gets
    // INFERRED_NULL rather than the non-null set.
    if (JSSymbolUtil.isUndefinedExpression(initializer)) {
      return EnumSet.of(JSDecoratedType.TypeDecoration.INFERRED_UNDEFINED);
    }
    if (JSSymbolUtil.isNullLiteral(initializer)) {
      return EnumSet.of(JSDecoratedType.TypeDecoration.INFERRED_NULL);
    }
    // Literals get the primitive non-null set, while object, array and named expressions get
    // NOTNULL_NOTUNDEFINED. Any other expression, such as a call or an identifier, yields no
    // decorations.
    if (isNonEmptyExpression(initializer)) {
      return initializer instanceof JSLiteralExpression
             ? JSTypeGuardChecker.NOTNULL_UNDEFINED_PRIMITIVE
             : JSTypeGuardChecker.NOTNULL_NOTUNDEFINED;
    }
    return Collections.emptySet();
  }

  @Override
  @NotNull
  protected JSType applyWithoutCache(@NotNull final JSApplyTypeOperationContext context, @NotNull final JSType type) {
    // A compound assignment keeps the old value in play, so the result starts from the previous
    // type widened from its literal form (a literal "a" widens to string).
    if (myReadWrite) {
      JSType prevType = JSTypeGuardUtil.getBaseTypeOfLiteralType(myPrev.apply(context, type));
      // Maps ??= to ??, &&= to && and ||= to ||. Any other operator, such as +=, leaves null and
      // simply returns the widened previous type.
      IElementType signWithoutEq = myBinaryExpressionSign == JSTokenTypes.QUEST_QUEST_EQ
                                   ? JSTokenTypes.QUEST_QUEST
                                   : myBinaryExpressionSign == JSTokenTypes.AND_AND_EQ
                                     ? JSTokenTypes.ANDAND
                                     : myBinaryExpressionSign == JSTokenTypes.OR_OR_EQ
                                       ? JSTokenTypes.OROR
                                       : null;
      if (myInitializerExpressionType != null && signWithoutEq != null) {
        JSType binaryExpressionType = TypeScriptTypeEvaluator.getAndOrOrOrQuestType(prevType,
                                                                                    myInitializerExpressionType,
                                                                                    signWithoutEq,
                                                                                    context.getContextElement(),
                                                                                    JSTypeCastUtil.strictNullChecks(
                                                                                      context.getProcessingContext()));
        // If the evaluator cannot combine the two types, the widened previous type is used.
        if (binaryExpressionType != null) return binaryExpressionType;
      }
      return prevType;
    }
    
    if (myInitializerExpressionType == null) return myPrev.apply(context, type);

    // Evolving arrays: a declaration or an empty array literal starts as an array of never.
    // Otherwise the widened initializer type is used if it fits the declared type, and plain Array
    // if it does not.
    if (context.isAutoArrayType()) {
      if (myDeclarationPlace || myIsEmptyArray){
        return context.getEvolvingArrayType(JSNamedTypeFactory.createNeverType(context.getDefaultTypeSource()));
      }

      if (myHasInitializer) {
        JSType initializerType = evaluateInitializerType(context, myInitializerExpressionType);
        if (initializerType != null) {
          JSType typeToUse = JSTypeGuardUtil.getBaseTypeOfLiteralType(initializerType);
          return TypeScriptTypeRelations.isTypeAssignableTo(typeToUse, context.getDeclaredType(), context.getProcessingContext())
                   ? typeToUse
                   : JSNamedTypeFactory.createType("Array", context.getDefaultTypeSource(), JSContext.INSTANCE);
        }
      }
    }

    // getAssignmentType can return null only when no declared type is known, and then the previous
    // operation decides.
    JSType rType = getAssignmentType(context, myInitializerExpressionType);
    if (rType != null) {
      return rType;
    }

    return myPrev.apply(context, type);
  }

  @Nullable
  private JSType getAssignmentType(@NotNull JSApplyTypeOperationContext context, @NotNull JSType type) {
    // Auto-typed variables take the widened initializer type, so x = 1 gives number. Inside a
    // constructor with circular this-property assignments, or when the type cannot be evaluated,
    // the result is any.
    if (context.isAutoVariableType() && !myDeclarationPlace) {
      if (!myIsInConstructor || !myHasCircularThisPropertyAssignments) {
        JSType initializerType = evaluateInitializerType(context, type);
        if (initializerType != null) {
          return JSTypeGuardUtil.getBaseTypeOfLiteralType(initializerType);
        }
      }
      return JSAnyType.get(context.getDefaultTypeSource());
    }
    JSType declared = context.getDeclaredType();

    // Only union declarations are narrowed by the assigned value. A non-union declared type is
    // returned as is.
    if (declared instanceof JSUnionType) {
      JSType initializerType = evaluateInitializerType(context, type);
      if (initializerType != null) {
        return getAssignmentReducedType(context, (JSUnionType)declared, initializerType);
      }
    }

    return declared;
  }

  @NotNull
  @Override
  protected Set<JSDecoratedType.TypeDecoration> inferTypeDecoratorsImpl(@NotNull JSInferDecoratorsContext context) {
    if (myHasInitializer) {
      // If the initializer is not proven both non-null and non-undefined, a logical compound
      // assignment may keep the old value. The previous decorations are then unioned with the
      // initializer's. For example, x ??= y with an identifier y merges an empty set with
      // myPrev's.
      if (myReadWrite &&
          (!myInitializerDecorators.contains(JSDecoratedType.TypeDecoration.INFERRED_NOTNULL) ||
           !myInitializerDecorators.contains(JSDecoratedType.TypeDecoration.INFERRED_NOTUNDEFINED))) {
        JSTypeOperation withInitializer = JSDecoratorsOperation.create(JSEmptyOperation.NO_OPERATION, myInitializerDecorators);
        JSTypeOperation merged = JSUnionOperation.create(myPrev, withInitializer, false);
        return merged.inferTypeDecorators(context);
      }
      // A plain assignment replaces the value, so only the initializer's decorations apply.
      return myInitializerDecorators;
    }
    else {
      // No initializer (including for-in): decorations pass through from the previous operation.
      return myPrev.inferTypeDecorators(context);
    }
  }

  private static boolean isNonEmptyExpression(@Nullable JSExpression initializer) {
    return initializer instanceof JSLiteralExpression ||
           initializer instanceof JSObjectLiteralExpression ||
           initializer instanceof JSArrayLiteralExpression ||
           initializer instanceof JSNamedExpression;
  }

  @Nullable
  protected JSType evaluateInitializerType(@NotNull JSApplyTypeOperationContext context,
                                           @NotNull JSType expressionType) {
    // The stored operation type is expanded against the current context before use.
    JSType type = context.expandOperationType(expressionType);
    if (myForInStatement) {
      return JSTypeUtils.getIndexableComponentType(type);
    }
    return type;
  }

  /**
   * Keeps only the union components that the assigned type may be assignable to;
   * falls back to the whole union if none of them remain.
   */
  @NotNull
  protected JSType getAssignmentReducedType(@NotNull JSApplyTypeOperationContext context, @NotNull JSUnionType currentType, @NotNull final JSType assignmentType) {
    // An assigned type equivalent to the whole union leaves the union untouched.
    if (TypeScriptTypeRelations.getCanonicalType(currentType)
      .isEquivalentTo(TypeScriptTypeRelations.getCanonicalType(assignmentType), context.getProcessingContext(), true)) {
      return currentType;
    }
    if (assignmentType instanceof TypeScriptNeverType) {
      return assignmentType;
    }
    // Any may be any member, so no member can be ruled out.
    if (assignmentType instanceof JSAnyType) {
      return currentType;
    }
    // For example, declared string | number | undefined with assigned number keeps only number.
    JSType resultType = TypeScriptTypeRelations.filterType(
      currentType, el -> TypeScriptTypeRelations.typeMaybeAssignableTo(assignmentType, el, context.getProcessingContext()), context.getContextElement());

    return resultType instanceof TypeScriptNeverType ? currentType : resultType;
  }

  @Override
  public String toString() {
    // Shows the operation name wrapping the previous operation's string, so nested chains print
    // inside out.
    return getName() + "(" + myPrev.toString() + ")";
  }
}
