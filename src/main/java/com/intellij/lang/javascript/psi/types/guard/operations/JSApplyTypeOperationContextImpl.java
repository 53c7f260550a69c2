/*
 * Holds the state shared while type-guard operations are applied at one PSI element. That state is
 * two processing contexts for type comparison, a lazily computed declared type, dialect and option
 * flags, a per-operation result cache, and the set of array types still evolving. Narrowing
 * methods filter a type by a relation or by a discriminant property, and the discriminant path
 * routes its result through processNeverType. Arrays made by getEvolvingArrayType stay registered
 * until finalizeEvolvingArrayType drops them, or are replaced by the declared type when their
 * element type is never.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSArrayType;
import com.intellij.lang.javascript.psi.types.JSArrayTypeImpl;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSPsiBasedTypeOfType;
import com.intellij.lang.javascript.psi.types.JSTypeComparingContextService;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.JSUnionType;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardChecker;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardUtil;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverType;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSApplyTypeOperationContextImpl implements JSApplyTypeOperationContext {
  @NotNull
  private final ProcessingContext myProcessingContext;
  @NotNull
  private final ProcessingContext mySubtypingProcessingContext;
  @NotNull
  private final NotNullLazyValue<JSType> myDeclaredTypeProvider;
  @Nullable
  private final JSType myRealType;
  @NotNull
  private final PsiElement myContextReference;
  @NotNull
  private final JSTypeSource mySource;
  private final boolean myUseAutoVariableType;
  private final boolean myUseAutoArrayType;
  private final boolean myIsTypeScript;
  private final boolean myStrictNullCheck;
  /**
   * Arrays that getEvolvingArrayType has created and finalizeEvolvingArrayType has not yet
   * removed; isEvolvingArrayType tests membership.
   */
  @NotNull
  private final Set<JSType> myEvolvingArrays;
  /**
   * Two-level cache, first by operation and then by input type, read by getCachedResult and filled
   * by putCacheResult.
   */
  @NotNull
  private final Map<JSTypeOperation, Map<JSType, JSType>> myCachedOperations;

  /**
   * A known start type yields its exact form; without one, TypeScript code with auto-typed
   * variables gets the named type Object, and anything else gets the any type, both built with the
   * given source.
   */
  private static @NotNull JSType getDeclaredType(@Nullable JSType startType,
                                                 boolean isTypeScript,
                                                 @NotNull JSTypeSource source,
                                                 boolean useAutoVariableType) {
    if (startType != null) {
      JSType exactType = JSTypeGuardChecker.getExactType(startType);

      return exactType;
    }
    return isTypeScript && useAutoVariableType
           ? JSNamedTypeFactory.createType("Object", source, JSContext.INSTANCE)
           : JSAnyType.get(source);
  }

  public JSApplyTypeOperationContextImpl(@NotNull PsiElement element,
                                         @Nullable JSType startType,
                                         boolean useAutoArrayType,
                                         boolean useAutoVariableType,
                                         boolean strictNullCheck) {
    myEvolvingArrays = new HashSet<>();
    myCachedOperations = new HashMap<>();
    myProcessingContext = JSTypeComparingContextService.createProcessingContextWithCache(element);
    mySubtypingProcessingContext = JSTypeComparingContextService.createSubtypingProcessingContext(element);
    myRealType = startType;
    myContextReference = element;
    myIsTypeScript = DialectDetector.isTypeScript(element);
    // A missing or any start type gets a fresh source built from the element and dialect; any
    // other start type lends its own source, so derived types keep its origin.
    mySource = startType == null || startType instanceof JSAnyType
               ? JSTypeSourceFactory.createTypeSource(myContextReference, myIsTypeScript)
               : startType.getSource();
    myUseAutoVariableType = useAutoVariableType;
    myUseAutoArrayType = useAutoArrayType;
    myStrictNullCheck = strictNullCheck;
    myDeclaredTypeProvider = NotNullLazyValue.createValue(() -> getDeclaredType(
      startType,
      myIsTypeScript,
      mySource,
      useAutoVariableType
    ));
  }

  @Override
  public @NotNull ProcessingContext getProcessingContext() {
    return myProcessingContext;
  }

  @Override
  public @NotNull ProcessingContext getSubtypingProcessingContext() {
    return mySubtypingProcessingContext;
  }

  @Override
  public @NotNull PsiElement getContextElement() {
    return myContextReference;
  }

  @Override
  public @NotNull JSType getDeclaredType() {
    return myDeclaredTypeProvider.getValue();
  }

  @Override
  public @Nullable JSType getRealType() {
    return myRealType;
  }

  @Override
  public boolean isAutoVariableType() {
    return myUseAutoVariableType;
  }

  @Override
  public @NotNull JSType narrowTypeByDiscriminant(@NotNull JSType type, @NotNull String propertyName,
                                                  @NotNull Function<? super JSType, ? extends JSType> convertType) {
    // A missing property, or a convertType that returns null, leaves the type unchanged.
    JSType propType = getTypeOfPropertyOfType(type, propertyName);
    JSType narrowedPropType = propType == null ? null : convertType.fun(propType);
    if (narrowedPropType == null) {
      return type;
    }
    if (narrowedPropType instanceof TypeScriptNeverType) {
      return processNeverType(type, narrowedPropType);
    }
    // The same instance back means convertType did not narrow, so no filtering is needed.
    // Otherwise, for a union whose members have kind "a" and "b", narrowing kind to "a" keeps the
    // member whose kind is comparable to "a".
    JSType result = propType == narrowedPropType
                    ? type
                    : TypeScriptTypeRelations.filterType(
                      type, t1 -> {
                        JSType discriminantType = getTypeOfPropertyOfType(t1, propertyName);

                        return TypeScriptTypeRelations.isTypeComparableTo(
                          narrowedPropType,
                          discriminantType,
                          getProcessingContext());
                      }, getContextElement());

    return processNeverType(type, result);
  }

  @Override
  public @Nullable JSType expandOperationType(@NotNull JSType type) {
    // A typeof type whose expression is or encloses the context element gives null instead of
    // being expanded.
    if (type instanceof JSPsiBasedTypeOfType) {
      final PsiElement expression = ((JSPsiBasedTypeOfType)type).getElement();
      if (PsiTreeUtil.isAncestor(expression, myContextReference, false)) {
        return null;
      }
    }

    return JSTypeGuardChecker.getExactType(type);
  }

  @SuppressWarnings("MapGetOrDefault")
  @Override
  public @Nullable JSType getCachedResult(@NotNull JSTypeOperation operation, @NotNull JSType type) {
    Map<JSType, JSType> cacheValue = myCachedOperations.get(operation);

    // Null both when the operation has no entries yet and when this input type was never stored.
    return cacheValue == null ? null : cacheValue.get(type);
  }

  @Override
  public void putCacheResult(@NotNull JSTypeOperation operation, @NotNull JSType type, @NotNull JSType resultType) {
    // The inner map is created on the first store for an operation.
    Map<JSType, JSType> result = myCachedOperations.computeIfAbsent(operation, (key) -> new HashMap<>());
    result.put(type, resultType);
  }

  @Override
  public @NotNull JSTypeSource getDefaultTypeSource() {
    return mySource;
  }

  @Override
  public boolean strictNullChecks() {
    return myStrictNullCheck;
  }

  @Override
  public boolean isAutoArrayType() {
    return myUseAutoArrayType;
  }

  @Override
  public @NotNull JSType getNarrowedType(@NotNull JSType type, @NotNull JSType candidate,  boolean assumeTrue,
                                          @NotNull JSTypeGuardChecker.TypeRelation relation) {
    // In the false branch, members related to the candidate are removed, e.g. string|number minus
    // string leaves number.
    if (!assumeTrue) {
      return TypeScriptTypeRelations.filterType(type, t -> !relation.isRelated(t, candidate), myContextReference);
    }

    JSType unwrapped = JSTypeUtils.unwrapType(type);
    // For a union, the related members win unless none remain, in which case the checks below
    // decide.
    if (unwrapped instanceof JSUnionType) {
      JSType assignableType = TypeScriptTypeRelations.filterType(type, t -> relation.isRelated(t, candidate), myContextReference);
      if (!(assignableType instanceof TypeScriptNeverType)) {
        return assignableType;
      }
    }

    // Order matters: a narrower candidate wins, then a type already fitting the candidate, then a
    // candidate fitting the type, and only unrelated pairs fall through to an intersection.
    if (TypeScriptTypeRelations.isTypeSubtypeOf(candidate, type, mySubtypingProcessingContext)) {
      return candidate;
    }
    if (TypeScriptTypeRelations.isTypeAssignableTo(type, candidate, myProcessingContext)) {
      return type;
    }
    if (TypeScriptTypeRelations.isTypeAssignableTo(candidate, type, myProcessingContext)) {
      return candidate;
    }
    else {
      return getIntersectionTypeWithProcessingDecorators(type, candidate);
    }
  }

  private static @NotNull JSType getIntersectionTypeWithProcessingDecorators(@NotNull JSType type, @NotNull JSType candidate) {
    // The intersection carries the candidate's source.
    return JSCompositeTypeFactory.createIntersectionType(List.of(type, candidate), candidate.getSource());
  }

  @Override
  public JSType processNeverType(@Nullable JSType type, @Nullable JSType resultOrNeverType) {
    // TypeScript results pass through as they are, including never and null.
    if (myIsTypeScript) {
      return resultOrNeverType;
    }
    // outside TypeScript a 'never' result falls back to the original type
    return resultOrNeverType instanceof TypeScriptNeverType
           ? type
           : resultOrNeverType;
  }

  @Override
  public boolean isEvolvingArrayType(@NotNull JSType arrayType) {
    return myEvolvingArrays.contains(arrayType);
  }

  @Override
  public @NotNull JSType getEvolvingArrayType(@NotNull JSType parameterType) {
    // Each call registers a new array instance, so two calls never share an entry.
    JSArrayTypeImpl type = new JSArrayTypeImpl(
      parameterType,
      getDefaultTypeSource()
    );
    myEvolvingArrays.add(type);
    return type;
  }

  @Override
  public @NotNull JSType finalizeEvolvingArrayType(@NotNull JSType arrayType) {
    // Non-arrays and primitive arrays come back unchanged and are not removed from the set.
    if (!(arrayType instanceof JSArrayType) || ((JSArrayType)arrayType).isPrimitive()) {
      return arrayType;
    }
    //noinspection UnsafeReturnStatement
    JSType type = ((JSArrayType)arrayType).getType();
    // A never element type means nothing was ever added, so the declared type stands in and the
    // array stays registered.
    if (type instanceof TypeScriptNeverType) {
      return getDeclaredType();
    }
    else {
      myEvolvingArrays.remove(arrayType);

      return arrayType;
    }
  }

  /**
   * Reads the property from the record view of the type with null components removed. An optional
   * property also admits undefined, so `x?: string` yields string widened with undefined before
   * the exact type is taken.
   */
  @Nullable
  public static JSType getTypeOfPropertyOfType(@Nullable JSType type, @NotNull String propertyName) {
    if (type == null) {
      return null;
    }
    JSRecordType recordType = JSTypeUtils.removeNullableComponents(type).asRecordType();
    JSRecordType.PropertySignature signature = recordType.findPropertySignature(propertyName);

    if (signature == null) {
      return null;
    }
    JSType jsType = signature.getJSType();
    if (signature.isOptional() && jsType != null) {
      jsType = JSTypeGuardUtil.wrapWithUndefined(jsType, jsType.getSource());
    }

    return JSTypeGuardChecker.getExactType(jsType);
  }
}
