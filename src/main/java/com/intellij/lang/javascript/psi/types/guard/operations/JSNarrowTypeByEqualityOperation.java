/*
 * Narrows a type by comparing it with an expression under `==`, `!=`, `===` or `!==`, in either
 * the true or the false branch. The constructor stores the expression's operation type, whether
 * the operator is loose, and the null/undefined decorations. When the operation is applied, an
 * unknown type under a true strict comparison takes the value's type. A comparison with null or
 * undefined maps to a type fact. A true comparison keeps only the union members comparable with
 * the value. A false comparison with a unit value removes members equivalent to it.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSDecoratedType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTypeBaseImpl;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.JSUnknownType;
import com.intellij.lang.javascript.psi.types.guard.JSTypeFacts;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardChecker;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardUtil;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.types.primitives.JSNullType;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverType;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ProcessingContext;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class JSNarrowTypeByEqualityOperation extends JSConditionalTypeOperationBase {
  /**
   * Package-visible because the discriminant operation reads it, together with myDoubleEquals.
   */
  @NotNull final JSType myExpressionType;
  @NotNull
  private final Set<JSDecoratedType.TypeDecoration> myDecorations;
  final boolean myDoubleEquals;

  public JSNarrowTypeByEqualityOperation(@NotNull JSTypeOperation prev, @NotNull IElementType sign, @NotNull JSExpression expression,
                                         boolean assumeTrue) {
    super(prev, assumeTrue);

    myExpressionType = JSTypeGuardUtil.getOperationType(expression);
    myDoubleEquals = sign == JSTokenTypes.EQEQ || sign == JSTokenTypes.NE;
    // Uses myAssumeTrue, which the super constructor has already set.
    myDecorations = JSTypeGuardChecker.getDecoratorsForNullOrUndefinedExpression(myDoubleEquals, expression, myAssumeTrue);
  }

  @NotNull
  @Override
  protected JSType applyForPrevType(@NotNull JSApplyTypeOperationContext context, @NotNull JSType type) {
    // Boolean literal types are collapsed first; a null expansion means no narrowing.
    final JSType valueType = JSTypeGuardChecker.collapseBooleanLiterals(context.expandOperationType(myExpressionType));
    if (valueType == null) return type;
    // A primitive value gives the value's type itself, an object value gives the named type
    // "object", and any other value keeps unknown.
    if (type instanceof JSUnknownType && myAssumeTrue && !myDoubleEquals) {
      if (TypeScriptTypeRelations.isPrimitiveType(valueType)) {
        return valueType;
      }
      else if (TypeScriptTypeRelations.isObjectType(valueType)) {
        return createObjectType(context);
      }
      return type;
    }
    if (JSTypeUtils.isNullOrUndefinedType(valueType)) {
      final boolean valueIsNull = valueType instanceof JSNullType;
      // A loose operator ignores whether the value is null or undefined: `x != undefined` with a
      // false assumption gives NEUndefinedOrNull, while `x !== null` with a false assumption gives
      // NENull.
      JSTypeFacts.SimpleFact facts = myDoubleEquals
                         ? (myAssumeTrue ? JSTypeFacts.SimpleFact.EQUndefinedOrNull : JSTypeFacts.SimpleFact.NEUndefinedOrNull)
                         : valueIsNull
                           ? (myAssumeTrue ? JSTypeFacts.SimpleFact.EQNull : JSTypeFacts.SimpleFact.NENull)
                           : myAssumeTrue ? JSTypeFacts.SimpleFact.EQUndefined : JSTypeFacts.SimpleFact.NEUndefined;
      // An any type is returned unchanged instead of being filtered by facts.
      return type instanceof JSAnyType ? type : JSTypeFacts.TYPE_FACTS.getTypeWithFact(type, facts, context.getContextElement(), context.strictNullChecks());
    }
    if (myAssumeTrue) {
      final JSType narrowed = TypeScriptTypeRelations.filterType(type, (el) -> {
        if (myDoubleEquals) {
          // Under loose equality, a member survives if it is either coercible to the value or
          // comparable with it.
          return TypeScriptTypeRelations.isCoercibleUnderDoubleEquals(el, valueType) ||
                 TypeScriptTypeRelations.areTypesComparable(el, valueType, context.getProcessingContext());
        } else {
          return TypeScriptTypeRelations.areTypesComparable(el, valueType, context.getProcessingContext());
        }
      }, context.getContextElement());

      // If filtering removes every member, the original type is kept instead of never; otherwise
      // primitive members are replaced with literals from the value type.
      return narrowed instanceof TypeScriptNeverType
             ? type
             : JSTypeGuardUtil.replacePrimitivesWithLiterals(narrowed, valueType, context.getContextElement());
    }
    // In the false branch, only a unit value can exclude anything; for example, `x !== "a"`
    // removes the members whose regular type is equivalent to the regular type of "a".
    if (JSTypeGuardUtil.isUnitType(valueType)) {
      final JSType regularType = TypeScriptTypeRelations.getRegularTypeOfLiteralType(valueType);
      ProcessingContext processing = new ProcessingContext();
      // A fresh processing context carries EQ_SKIP_SCOPE for the equivalence checks made below.
      processing.put(JSTypeBaseImpl.EQ_SKIP_SCOPE, true);

      JSType resultType = TypeScriptTypeRelations.filterType(type, (el) -> {
        final JSType t = TypeScriptTypeRelations.getRegularTypeOfLiteralType(el);
        // A member with no regular type is removed too, because the predicate returns false for
        // it.
        return t != null && !(t.isEquivalentTo(regularType, processing, true));
      }, context.getContextElement());
      // The context decides the result when filtering has produced never, using the original type
      // alongside it.
      return context.processNeverType(type, resultType);
    }
    // A false comparison with a value that is not a unit type does not narrow.
    return type;
  }

  @NotNull
  private static JSType createObjectType(@NotNull JSApplyTypeOperationContext context) {
    // The "object" type is built in the plain JS context with a source at the context element.
    JSTypeSource source = JSTypeSourceFactory.createTypeSource(context.getContextElement(), true);
    return JSNamedTypeFactory.createType("object",
                                         source,
                                         JSTypeContext.fromJSContext(JSContext.INSTANCE),
                                         false);
  }

  @NotNull
  @Override
  public Set<JSDecoratedType.TypeDecoration> inferTypeDecoratorsImpl(@NotNull JSInferDecoratorsContext context) {
    // Adds this operation's null/undefined decorations to those the superclass infers.
    return mergeSimilarDecorators(myDecorations, super.inferTypeDecoratorsImpl(context));
  }

  @Override
  protected boolean checkOwnEquality(@NotNull JSTypeOperation sameTypeOperation) {
    // The cast assumes the caller passes an operation of this class; equality compares the
    // expression types with a null processing context, along with the operator looseness.
    JSNarrowTypeByEqualityOperation other = (JSNarrowTypeByEqualityOperation)sameTypeOperation;
    return myExpressionType.isEquivalentTo(other.myExpressionType, null, false) && myDoubleEquals == other.myDoubleEquals;
  }
}
