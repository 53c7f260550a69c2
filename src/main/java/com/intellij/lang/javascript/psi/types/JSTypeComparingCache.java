/*
 * Memoizes assignability verdicts between pairs of resolved type ids. Callers first ask
 * areAssignableTypes: NOT_SURE means nothing is stored, and NO_CACHE means an ECMA type is
 * involved and the pair must not be stored. After computing a verdict, callers record it with
 * putAssignableTypes. Pairs where either type applies generics or has unexpanded types go into a
 * map kept in the ProcessingContext, and all others go into one map shared by the instance. Each
 * entry holds two separate verdicts, one for call environments and one for plain checks, chosen by
 * JSGenericParameterImpl.isCallEnvironment on the context.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.IndexedData;
import com.intellij.lang.javascript.psi.JSResolvedTypeId;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeIndexerKt;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Key;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.CollectionFactory;
import com.intellij.util.containers.ContainerUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Cache result
 * Caches the result of comparing types.
 * This class chose unique cache key for all possible pairs of JSResolvedTypeId and uses caches:
 * - Pair is cached in ProcessingContext if at least one of types is not cacheable.
 * - Otherwise they are in a map inside ConcurrentMap.
 * Weak-key soft-value maps are used, so entries may be removed by gc at any moment of time.
 * ConcurrentMap of maps is double map structure so key stays in cache while any data is stored under it. It is thread-safe and compute-on-demand.
 *
 */
public final class JSTypeComparingCache {
  /**
   * Flag that current type-checking is performed inside subtyping like inside interfaces or enum.
   */
  public static final Key<Boolean> SUBTYPING_CONTEXT = Key.create("js.type.subtyping");
  public static final Logger LOG = Logger.getInstance(JSTypeComparingCache.class);
  // per-context cache with weak keys and soft values
  static final Key<Map<JSResolvedTypeId, Map<JSResolvedTypeId, CompositeAssignableResult>>> CONTEXT_MAP_KEY =
    Key.create("js.context.comparing.map");

  /**
   * Packs two verdict slots, simple and call, each UNSET, ASSIGNABLE or NOT_ASSIGNABLE. The eight
   * constants cover every combination except both slots unset, so a stored entry always carries at
   * least one verdict.
   */
  enum CompositeAssignableResult {
    ASSIGNABLE_UNSET(ASSIGNABLE, UNSET), NOT_ASSIGNABLE_UNSET(NOT_ASSIGNABLE, UNSET), UNSET_ASSIGNABLE(UNSET, ASSIGNABLE),
    UNSET_NOT_ASSIGNABLE(UNSET, NOT_ASSIGNABLE), ASSIGNABLE_ASSIGNABLE(ASSIGNABLE, ASSIGNABLE),
    ASSIGNABLE_NOT_ASSIGNABLE(ASSIGNABLE, NOT_ASSIGNABLE),
    NOT_ASSIGNABLE_NOT_ASSIGNABLE(NOT_ASSIGNABLE, NOT_ASSIGNABLE),
    NOT_ASSIGNABLE_ASSIGNABLE(NOT_ASSIGNABLE, ASSIGNABLE);
    private final byte mySimple;
    private final byte myCall;

    CompositeAssignableResult(byte simple, byte call) {
      mySimple = simple;
      myCall = call;
    }

    /**
     * Builds a fresh entry in which only the slot for the current environment is filled; for
     * example, an assignable result with isCall true yields UNSET_ASSIGNABLE. Any result whose
     * isAssignable is false is stored as not assignable.
     */
    @NotNull
    private static CompositeAssignableResult from(@NotNull JSTypeCastUtil.AssignableResult result, boolean isCall) {
      final boolean assignable = result.isAssignable();
      if (isCall) return assignable ? UNSET_ASSIGNABLE : UNSET_NOT_ASSIGNABLE;
      return assignable ? ASSIGNABLE_UNSET : NOT_ASSIGNABLE_UNSET;
    }

    /**
     * An UNSET slot becomes NOT_SURE, which lookups report the same way as a missing entry.
     */
    @NotNull
    private static JSTypeCastUtil.AssignableResult intToAssignable(byte value) {
      if (value == ASSIGNABLE) return JSTypeCastUtil.AssignableResult.ASSIGNABLE;
      if (value == NOT_ASSIGNABLE) return JSTypeCastUtil.AssignableResult.NOT_ASSIGNABLE;
      return JSTypeCastUtil.AssignableResult.NOT_SURE;
    }

    @NotNull
    private JSTypeCastUtil.AssignableResult asAssignable(boolean isCall) {
      return isCall ? intToAssignable(myCall) : intToAssignable(mySimple);
    }

    private static byte resultToByte(@NotNull JSTypeCastUtil.AssignableResult result) {
      return result.isAssignable() ? ASSIGNABLE : NOT_ASSIGNABLE;
    }

    /**
     * Fills the slot for the current environment and keeps the other one; for example,
     * UNSET_ASSIGNABLE given a non-assignable simple result becomes NOT_ASSIGNABLE_ASSIGNABLE.
     * putAssignableIds calls this only when the current slot is unset, so the kept slot is always
     * set and the four both-set constants are enough.
     */
    @NotNull
    private CompositeAssignableResult copyWith(@NotNull JSTypeCastUtil.AssignableResult result, boolean isCall) {
      final byte resultInt = resultToByte(result);
      final byte simple = isCall ? mySimple : resultInt;
      final byte call = isCall ? resultInt : myCall;
      if (simple == ASSIGNABLE) {
        return call == ASSIGNABLE ? ASSIGNABLE_ASSIGNABLE : ASSIGNABLE_NOT_ASSIGNABLE;
      }
      return call == ASSIGNABLE ? NOT_ASSIGNABLE_ASSIGNABLE : NOT_ASSIGNABLE_NOT_ASSIGNABLE;
    }
  }

  /**
   * Trace level is read once at construction, so messages are emitted at info level only if trace
   * was enabled when the cache was created.
   */
  private final boolean myLogTrace;
  // keys may be removed by gc from map of key if all value are also removed
  private final ConcurrentMap<
    JSResolvedTypeId,
    Map<JSResolvedTypeId, CompositeAssignableResult>> myDefaultResult = CollectionFactory.createConcurrentWeakKeySoftValueMap();

  /**
   * Slot codes for CompositeAssignableResult; because they are compile-time constants, the enum
   * constants above can reference them.
   */
  private static final byte UNSET = 0;
  private static final byte ASSIGNABLE = 1;
  private static final byte NOT_ASSIGNABLE = 2;
  /**
   * Advanced only while trace logging is on, so each log category numbers its own messages.
   */
  private final AtomicLong myCacheMissCount = new AtomicLong();
  private final AtomicLong myCacheUseCount = new AtomicLong();
  private final AtomicLong myNoCacheCount = new AtomicLong();

  public JSTypeComparingCache() {
    myLogTrace = LOG.isTraceEnabled();
  }

  /**
   * ECMA types on either side exclude the pair from both lookup and storage.
   */
  private static boolean areTypesAcceptable(@NotNull JSType lType, @SuppressWarnings("BoundedWildcard") @NotNull JSType rType) {
    return !lType.isEcma() && !rType.isEcma();
  }

  /**
   * Returns NO_CACHE for ECMA pairs, otherwise a cached verdict or NOT_SURE when none exists for
   * the current environment.
   */
  public @NotNull JSTypeCastUtil.AssignableResult areAssignableTypes(@NotNull JSType lType,
                                                                     @SuppressWarnings("BoundedWildcard") @NotNull JSType rType,
                                                                     @NotNull ProcessingContext processingContext) {
    if (!areTypesAcceptable(lType, rType)) {
      logNoCache(lType, rType);
      return JSTypeCastUtil.AssignableResult.NO_CACHE; // ecma types are not cached
    }
    // Resolved ids, not the types themselves, are the keys in both map levels.
    JSResolvedTypeId lTypeId = lType.getResolvedTypeId();
    JSResolvedTypeId rTypeId = rType.getResolvedTypeId();
    return areAssignableIds(lTypeId, rTypeId, useProcessingContextAsCache(lType, rType), processingContext);
  }

  /**
   * ECMA pairs are dropped silently. Otherwise the same routing as the lookup is applied, so a put
   * and a later get for the same types reach the same map.
   */
  public void putAssignableTypes(@NotNull JSType lType,
                                 @SuppressWarnings("BoundedWildcard") @NotNull JSType rType,
                                 @NotNull ProcessingContext processingContext,
                                 @NotNull JSTypeCastUtil.AssignableResult result) {
    if (!areTypesAcceptable(lType, rType)) {
      return;
    }
    JSResolvedTypeId lTypeId = lType.getResolvedTypeId();
    JSResolvedTypeId rTypeId = rType.getResolvedTypeId();
    putAssignableIds(lTypeId, rTypeId, processingContext, useProcessingContextAsCache(lType, rType), result);
  }

  /**
   * A single non-cacheable side is enough to keep the pair out of the shared map and confine it to
   * the current context.
   */
  private static boolean useProcessingContextAsCache(@NotNull JSType lType, @NotNull JSType rType) {
    return !isCacheableType(lType) || !isCacheableType(rType);
  }

  /**
   * Two-level lookup keyed first by the left id, then by the right id; a miss at either level
   * yields NOT_SURE.
   */
  private @NotNull JSTypeCastUtil.AssignableResult areAssignableIds(@NotNull JSResolvedTypeId lType,
                                                                    @SuppressWarnings("BoundedWildcard") @NotNull JSResolvedTypeId rType,
                                                                    boolean contextOnly,
                                                                    @NotNull ProcessingContext context) {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    Map<JSResolvedTypeId, Map<JSResolvedTypeId, CompositeAssignableResult>> map = getCachedMap(context, contextOnly);
    Map<JSResolvedTypeId, CompositeAssignableResult> compared = map.get(lType);
    if (compared == null) return JSTypeCastUtil.AssignableResult.NOT_SURE;
    CompositeAssignableResult cached = compared.get(rType);
    if (cached == null) return JSTypeCastUtil.AssignableResult.NOT_SURE;
    // Only the slot matching the current environment is read, so a verdict stored for plain checks
    // is invisible to call checks.
    JSTypeCastUtil.AssignableResult result = cached.asAssignable(JSGenericParameterImpl.isCallEnvironment(context));
    logUsedCache(lType, rType, result);
    return result;
  }

  private @NotNull Map<JSResolvedTypeId, Map<JSResolvedTypeId, CompositeAssignableResult>> getCachedMap(@NotNull ProcessingContext context,
                                                                                                       boolean contextOnly) {
    // The context map is created lazily and stored under CONTEXT_MAP_KEY, so later calls with the
    // same context reuse it.
    if (contextOnly) {
      Map<JSResolvedTypeId, Map<JSResolvedTypeId, CompositeAssignableResult>> map = context.get(CONTEXT_MAP_KEY);
      if (map == null) {
        map = ContainerUtil.createWeakKeySoftValueMap();
        context.put(CONTEXT_MAP_KEY, map);
      }
      return map;
    }
    return myDefaultResult;
  }

  private void putAssignableIds(@NotNull JSResolvedTypeId lType,
                                @SuppressWarnings("BoundedWildcard") @NotNull JSResolvedTypeId rType,
                                @NotNull ProcessingContext context,
                                boolean contextOnly,
                                @NotNull JSTypeCastUtil.AssignableResult result) {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    Map<JSResolvedTypeId, Map<JSResolvedTypeId, CompositeAssignableResult>> toUse = getCachedMap(context, contextOnly);
    // Inner maps are created on demand as concurrent weak maps in both the context and shared
    // cases.
    Map<JSResolvedTypeId, CompositeAssignableResult> map = toUse.computeIfAbsent(lType, el -> ContainerUtil.createConcurrentWeakMap());
    CompositeAssignableResult oldResult = map.get(rType);
    boolean isCall = JSGenericParameterImpl.isCallEnvironment(context);
    // The first writer wins: putIfAbsent leaves a concurrently stored entry in place.
    if (oldResult == null) {
      CompositeAssignableResult toCache = CompositeAssignableResult.from(result, isCall);
      map.putIfAbsent(rType, toCache);
    }
    else {
      JSTypeCastUtil.AssignableResult currentValue = oldResult.asAssignable(isCall);
      // A verdict already stored for this environment is never overwritten.
      if (currentValue != JSTypeCastUtil.AssignableResult.NOT_SURE) return;
      CompositeAssignableResult toCache = oldResult.copyWith(result, isCall);
      // replace succeeds only if the entry is still oldResult; a concurrent change in between
      // turns this into a no-op.
      map.replace(rType, oldResult, toCache);
    }
    // Reached also when putIfAbsent or replace did not apply, so a logged message does not
    // guarantee the value was stored.
    logWasCached(lType, rType, result);
  }

  private static boolean isCacheableType(@Nullable JSType type) {
    IndexedData data = JSTypeIndexerKt.getTypeIndexedData(type);
    // A type is cacheable only when its indexed data shows neither generics being applied nor
    // unexpanded types.
    return !data.getApplyingGenerics() && !data.getUnexpandedTypes();
  }

  private void logWasCached(@NotNull JSResolvedTypeId lType,
                            @SuppressWarnings({"BoundedWildcard", "RedundantSuppression"}) @NotNull JSResolvedTypeId rType,
                            @NotNull JSTypeCastUtil.AssignableResult result) {
    if (myLogTrace) {
      LOG.info(String.format("Cached result %d. ltype: %s, rtype: %s, assignable: %s", myCacheMissCount.incrementAndGet(), lType, rType, result));
    }
  }

  private void logNoCache(@NotNull JSType lType, @SuppressWarnings("BoundedWildcard") @NotNull JSType rType) {
    if (myLogTrace) {
      LOG.info(String.format("No caching (%s). ltype: %s, rtype: %s", myNoCacheCount.incrementAndGet(), lType, rType));
    }
  }

  private void logUsedCache(@NotNull JSResolvedTypeId lType,
                            @SuppressWarnings("BoundedWildcard") @NotNull JSResolvedTypeId rType,
                            @NotNull JSTypeCastUtil.AssignableResult result) {
    // areAssignableIds also passes NOT_SURE for unset slots; those and non-strict results are
    // filtered out here.
    if (myLogTrace && result.isStrict() && result != JSTypeCastUtil.AssignableResult.NOT_SURE) {
      LOG.info(String.format("Used cached value (%s). ltype: %s, rtype: %s, assignable: %s", myCacheUseCount.incrementAndGet(), lType, rType, result));
    }
  }
}
