/*
 * Caches values and record types computed for a resolved type id, split further by the current
 * type-evaluation config file and whether the built-in type engine is forced, so a result made in
 * one evaluation context is not reused in another. Both public methods pass a cache reader, a
 * cache writer and a compute function to a static complexity-aware recursion guard, which decides
 * whether to read, compute or store. The outer maps have weak keys and soft values, so entries can
 * drop out under memory pressure. Record types are built by resolving the type's declarations and
 * parsing them, unless a JavaScript type resolves only to plain names.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.javascript.JSBuiltInTypeEngineEvaluation;
import com.intellij.lang.javascript.evaluation.JSTypeEvaluationLocationProvider;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSResolvedTypeId;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeWithIncompleteSubstitution;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.resolve.JSComplexityAwareRecursionGuard;
import com.intellij.lang.javascript.psi.resolve.JSComplexityAwareRecursionGuard.JSComplexityAwareCachedValue;
import com.intellij.lang.javascript.psi.resolve.JSImportHandlingUtil;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.types.primitives.JSObjectType;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.IntRef;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.CollectionFactory;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import kotlin.Triple;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSResolvedTypeIdCache {
  /**
   * Inner map key is (evaluation config file, built-in engine forced flag), the same context pair
   * that getLocalCachedValue adds to its Key.
   */
  private final @NotNull ConcurrentMap<JSResolvedTypeId, Map<Pair<PsiFile, Boolean>, JSComplexityAwareCachedValue<JSRecordType>>> myCachedRecordTypes
    = CollectionFactory.createConcurrentWeakKeySoftValueMap();
  /**
   * Static, so shared by every cache instance; its keys come from getIdForPreventingRecursion, not
   * from the cache key.
   */
  private static final JSComplexityAwareRecursionGuard<Object> ourRecordTypesGuard = new JSComplexityAwareRecursionGuard<>("js.record.type.guard");
  /**
   * Inner maps have varying generic types, keyed by a Triple of (Key, config file, flag), and are
   * cast unchecked in getMapForTypeId.
   */
  private final @NotNull ConcurrentMap<JSResolvedTypeId, Map<?, ?>> myCachedValues = CollectionFactory.createConcurrentWeakKeySoftValueMap();
  private static final JSComplexityAwareRecursionGuard<Pair<JSResolvedTypeId, Key<?>>> ourValuesGuard = new JSComplexityAwareRecursionGuard<>("js.values.guard");

  /**
   * Per-thread nesting depth of lookups in myCachedValues; getMapForTypeId only publishes a new
   * inner map when the depth is back at zero.
   */
  private static final ThreadLocal<IntRef> CACHE_GET_DEPTH = ThreadLocal.withInitial(() -> new IntRef(0));

  /**
   * Returns the value for (id, key) in the current evaluation context, calling supplier only when
   * the guard decides to compute. If the supplier returns the owner type itself, a self marker is
   * stored in its place and turned back into the owner on return.
   */
  public <T> @Nullable T getLocalCachedValue(@NotNull JSResolvedTypeId id, @NotNull Key<T> key, @NotNull Supplier<? extends @Nullable T> supplier) {
    final Map<Triple<Key<T>, PsiFile, Boolean>, JSComplexityAwareCachedValue<T>> finalMap = getMapForTypeId(id);
    Triple<Key<T>, PsiFile, Boolean> mapKey = new Triple<>(key, JSTypeEvaluationLocationProvider.getTypeEvaluationConfigFile(),
                                                           JSBuiltInTypeEngineEvaluation.isBuiltInTypeEngineForced());
    Supplier<JSComplexityAwareCachedValue<T>> getValueFromCache = () -> finalMap.get(mapKey);

    Consumer<JSComplexityAwareCachedValue<T>> cacheNewValue = result -> {
      // Null results are not stored, so the next call recomputes them.
      if (result != null) {
        finalMap.put(mapKey, result);
      }
    };

    JSType owner = id.getOwnerType();
    // The recursion key is (id, key) only; the config file and engine flag are not part of it.
    T value = ourValuesGuard.getCachedValue(Pair.create(id, key), getValueFromCache, cacheNewValue, it -> {
      T fromSupplier = supplier.get();
      return fromSupplier == owner ? JSTypeBaseImpl.getSelfNoTransformationType() : fromSupplier;
    });
    //noinspection unchecked
    return value == JSTypeBaseImpl.getSelfNoTransformationType() ? (T)owner : value;
  }

  /**
   * Returns the inner map for id, creating one when absent.
   */
  private @NotNull <T> Map<Triple<Key<T>, PsiFile, Boolean>, JSComplexityAwareCachedValue<T>> getMapForTypeId(@NotNull JSResolvedTypeId id) {
    IntRef depth = CACHE_GET_DEPTH.get();
    Map<Triple<Key<T>, PsiFile, Boolean>, JSComplexityAwareCachedValue<T>> map;
    try {
      depth.inc();
      //noinspection unchecked
      map = (Map<Triple<Key<T>, PsiFile, Boolean>, JSComplexityAwareCachedValue<T>>)myCachedValues.get(id);
    }
    finally {
      // Decremented in finally so the depth stays balanced even if the lookup throws.
      depth.set(depth.get() - 1);
    }
    if (map != null) return map;
    map = new ConcurrentHashMap<>();

    // Example: an outermost call raises depth from 0 to 1 and brings it back to 0, so it publishes
    // the map; a call made while another lookup is in progress sees depth 1 and gets a fresh map
    // that is never stored.
    if (depth.get() == 0) {
      //noinspection unchecked,rawtypes
      Map<Triple<Key<T>, PsiFile, Boolean>, JSComplexityAwareCachedValue<T>> oldMap = (Map<Triple<Key<T>, PsiFile, Boolean>, JSComplexityAwareCachedValue<T>>)((ConcurrentMap)myCachedValues).putIfAbsent(id, map);
      // Another thread won the putIfAbsent race, so its map is used and this one is dropped.
      if (oldMap != null) {
        map = oldMap;
      }
    }
    return map;
  }

  /**
   * Unlike getMapForTypeId, computeIfAbsent here always stores the inner map for the type's id.
   */
  public @NotNull JSRecordType buildRecordType(@NotNull final JSType type, @NotNull PsiElement sourceElement) {
    Map<Pair<PsiFile, Boolean>, JSComplexityAwareCachedValue<JSRecordType>> cache = myCachedRecordTypes.computeIfAbsent(type.getResolvedTypeId(), __ -> new ConcurrentHashMap<>());
    Pair<PsiFile, Boolean> key = new Pair<>(JSTypeEvaluationLocationProvider.getTypeEvaluationConfigFile(),
                                            JSBuiltInTypeEngineEvaluation.isBuiltInTypeEngineForced());
    Supplier<JSComplexityAwareCachedValue<JSRecordType>> getValueFromCache = () -> cache.get(key);

    Consumer<JSComplexityAwareCachedValue<JSRecordType>> cacheNewValue = it -> {
      if (it != null) {
        cache.put(key, it);
      }
    };

    // Generic and conditional types get a recursion key finer or different from their plain
    // resolved id.
    Object idForPreventingRecursion = getIdForPreventingRecursion(type);
    // The build runs with sourceElement set as the type evaluation location.
    JSRecordType candidate = ourRecordTypesGuard.getCachedValue(
      idForPreventingRecursion,
      getValueFromCache,
      cacheNewValue,
      it -> JSTypeEvaluationLocationProvider.withTypeEvaluationLocation(sourceElement, () -> buildRecordTypeNoCache(type, sourceElement)));

    // When the guard yields no record type, JavaScript types get NO_RECORD_TYPE and others a
    // JSNotARecordType for the type's source.
    if (candidate == null) {
      return type.isJavaScript() ? JSTypeCastUtil.NO_RECORD_TYPE : new JSNotARecordType(type.getSource());
    }

    // Cached entries are shared across strict and non-strict sources, so strictness is applied to
    // each returned copy.
    return copyWithStrict(type, candidate);
  }

  /**
   * Generic types map to (base type id, set of non-null argument source elements); conditional
   * types map to the set of source elements of the type and its four parts; others use their
   * resolved id.
   */
  private static @NotNull Object getIdForPreventingRecursion(@NotNull JSType type) {
    if (type instanceof JSGenericTypeImpl) {
      Set<PsiElement> sources =
        StreamEx.of(((JSGenericTypeImpl)type).getArguments()).map(JSType::getSourceElement).nonNull().collect(Collectors.toSet());
      return Pair.create(((JSGenericTypeImpl)type).getType().getResolvedTypeId(), sources);
    }
    if (type instanceof TypeScriptConditionalTypeJSTypeImpl) {
      TypeScriptConditionalTypeJSTypeImpl conditionalType = (TypeScriptConditionalTypeJSTypeImpl)type;
      return
        StreamEx.of(conditionalType,
                    conditionalType.getCheckedType(),
                    conditionalType.getTestType(),
                    conditionalType.getTypeIfFalse(),
                    conditionalType.getTypeIfTrue())
                .map(el -> el.getSourceElement()).nonNull()
                .toSet();
    }

    JSResolvedTypeId resolvedTypeId = type.getResolvedTypeId();
    return resolvedTypeId;
  }

  private static @NotNull JSRecordType copyWithStrict(final @NotNull JSType original, @NotNull JSRecordType recordType) {
    if (recordType instanceof JSNotARecordType) {
      return recordType;
    }
    return (JSRecordType)recordType.copyWithStrict(original.isSourceStrict());
  }

  /**
   * If complete substitution produces a different type, that type's own record type is returned
   * instead of resolving declarations.
   */
  private static @NotNull JSRecordType buildRecordTypeNoCache(@NotNull JSType type, @NotNull PsiElement element) {
    JSType substitute = JSTypeWithIncompleteSubstitution.substituteCompletely(type);
    ProgressManager.checkCanceled();
    if (substitute != type) {
      return substitute.asRecordType();
    }

    Collection<? extends PsiElement> resolvedElements = resolveElementsForRecordType(type, element);

    // Because && binds tighter than ||, the element-kind check only applies to a JSTypeImpl or a
    // generic over one. A JavaScript type gets no record type when it is an object type, resolves
    // to nothing, or resolves only to functions, variables, definitions, implicit elements or
    // properties.
    if (type.isJavaScript() &&
             (type instanceof JSObjectType ||
              resolvedElements.isEmpty() ||
              (type instanceof JSTypeImpl || type instanceof JSGenericTypeImpl && ((JSGenericTypeImpl)type).getType() instanceof JSTypeImpl) &&
              ContainerUtil.and(resolvedElements, given -> given instanceof JSFunction ||
                                                           given instanceof JSVariable ||
                                                           given instanceof  JSDefinitionExpression ||
                                                           given instanceof JSImplicitElement ||
                                                           given instanceof JSProperty))) {
      // don't build record type for names only
      return JSTypeCastUtil.NO_RECORD_TYPE;
    }

    // Otherwise the resolved declarations are parsed into a record type for type.
    return TypeScriptTypeParser.buildResolvedType(
      resolvedElements,
      type);
  }

  private static @NotNull Collection<? extends PsiElement> resolveElementsForRecordType(@NotNull JSType type, @NotNull PsiElement sourceElement) {
    return JSImportHandlingUtil.resolveElementsByType(type, sourceElement);
  }

}
