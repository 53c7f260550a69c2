/*
 * Narrows the type produced by a preceding operation according to a typeof comparison against the
 * string myValue, for the branch chosen by assumeTrue. applyForPrevType builds a strict named type
 * from myValue and derives a type fact from myValue and the branch. On the true branch it first
 * reshapes the previous type with narrowTypeForTypeof, then filters by that fact.
 * inferTypeDecoratorsImpl adds a not-null/undefined primitive decoration for positive primitive
 * checks, and checkOwnEquality compares only myValue.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSDecoratedType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.guard.JSTypeFacts;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardChecker;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardUtil;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveFunctionType;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveType;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class JSNarrowTypeByTypeofOperation extends JSConditionalTypeOperationBase {
  @NotNull
  private final String myValue;

  public JSNarrowTypeByTypeofOperation(@NotNull JSTypeOperation prev, @NotNull String value, boolean assumeTrue) {
    super(prev, assumeTrue);
    myValue = value;
  }

  @Override
  protected @NotNull JSType applyForPrevType(@NotNull JSApplyTypeOperationContext context, @NotNull JSType prevType) {
    // An empty typeof string gives no information, so the previous type passes through unnarrowed.
    if (StringUtil.isEmpty(myValue)) {
      return prevType;
    }

    // The fact depends on the branch: the same string yields different facts for the true and
    // false branches.
    JSTypeFacts.SimpleFact fact = JSTypeFacts.getFactsForPrimitiveType(myValue, myAssumeTrue);
    JSType primitiveType = buildNamedType(myValue, context.getDefaultTypeSource());
    // JS:any type stays as is for "function" check
    if (JSTypeUtils.isAnyType(prevType) && primitiveType instanceof JSPrimitiveFunctionType) {
      return prevType;
    }
    else if (JSTypeUtils.isNullOrUndefinedType(prevType) && prevType.isJavaScript()) {
      return primitiveType;
    }
    // Only the true branch maps the previous type through narrowTypeForTypeof; the false branch
    // relies solely on the fact filtering below.
    JSType preparedType = myAssumeTrue ? TypeScriptTypeRelations.mapType(prevType, type -> narrowTypeForTypeof(type, primitiveType, context)) : prevType;
    return JSTypeFacts.TYPE_FACTS.getTypeWithFact(preparedType, fact, context.getContextElement(), context.strictNullChecks());
  }

  /**
   * The checks run in order: a subtype of the target is kept (so a number literal checked against
   * number stays the literal), a supertype becomes the target, and an instantiable type whose base
   * constraint is absent or admits the target becomes an intersection of both; anything else is
   * returned unchanged.
   */
  private static @NotNull JSType narrowTypeForTypeof(@NotNull JSType type,
                                                     @NotNull JSType targetType,
                                                     @NotNull JSApplyTypeOperationContext context) {
    // Targets that are neither JSPrimitiveType nor JSPrimitiveFunctionType are not used for
    // reshaping here.
    if (!(targetType instanceof JSPrimitiveType || targetType instanceof JSPrimitiveFunctionType)) {
      return type;
    }
    if (type instanceof JSAnyType) {
      return targetType;
    }
    var subtypingProcessingContext = context.getSubtypingProcessingContext();
    if (TypeScriptTypeRelations.isTypeSubtypeOf(type, targetType, subtypingProcessingContext)) {
      return type;
    }
    if (TypeScriptTypeRelations.isTypeSubtypeOf(targetType, type, subtypingProcessingContext)) {
      return targetType;
    }
    if (TypeScriptTypeRelations.isInstantiable(type)) {
      PsiElement contextElement = context.getContextElement();
      JSType baseConstraint = TypeScriptTypeRelations.getBaseConstraintOfType(type, contextElement);
      if (baseConstraint == null || TypeScriptTypeRelations.isTypeSubtypeOf(targetType, baseConstraint, subtypingProcessingContext)) {
        List<JSType> types = List.of(type, targetType);
        return JSCompositeTypeFactory.createIntersectionType(types, context.getDefaultTypeSource());
      }
    }
    return type;
  }

  private static @NotNull JSType buildNamedType(@NotNull String name, @NotNull JSTypeSource source) {
    // A non-strict source is copied with strictness set, so the built type is always created from
    // a strict source.
    return JSNamedTypeFactory.createType(name, source.isStrict() ? source : JSTypeSourceFactory.copyTypeSource(source, true), JSContext.INSTANCE);
  }

  @Override
  protected @NotNull Set<JSDecoratedType.TypeDecoration> inferTypeDecoratorsImpl(@NotNull JSInferDecoratorsContext context) {
    boolean isPrimitive = JSTypeGuardUtil.isPrimitiveType(myValue);
    boolean isObject = myValue.equals("undefined") || myValue.equals("object");
    Set<JSDecoratedType.TypeDecoration> decorators = super.inferTypeDecoratorsImpl(context);
    // The decoration applies only on the true branch for primitive names other than "undefined"
    // and "object".
    if (isPrimitive && myAssumeTrue && !isObject) {
      return mergeSimilarDecorators(JSTypeGuardChecker.NOTNULL_UNDEFINED_PRIMITIVE, decorators);
    }
    return decorators;
  }

  @Override
  protected boolean checkOwnEquality(@NotNull JSTypeOperation sameTypeOperation) {
    // The cast assumes the caller passes an operation of this same class.
    return Objects.equals(myValue, ((JSNarrowTypeByTypeofOperation)sameTypeOperation).myValue);
  }
}
