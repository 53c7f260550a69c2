// Stand-in for the host platform: caches what references resolve to until any PSI changes.
package com.intellij.psi.impl.source.resolve;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.tree.TreeElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one instance per project in the project's user data. It drops every cached result once the
 * tree modification count changes, and it stores null results as a marker so that they count as
 * cached too.
 */
public final class ResolveCache {
  private static final Key<ResolveCache> INSTANCE_KEY = Key.create("ResolveCache");
  private static final Object NULL_RESULT = new Object();

  @FunctionalInterface
  public interface AbstractResolver<TRef, TResult> {
    TResult resolve(@NotNull TRef ref, boolean incompleteCode);
  }

  @FunctionalInterface
  public interface PolyVariantResolver<T extends PsiPolyVariantReference> extends AbstractResolver<T, ResolveResult[]> {
    @Override
    ResolveResult @NotNull [] resolve(@NotNull T t, boolean incompleteCode);
  }

  // [incompleteCode] -> reference -> result, valid for one PSI modification count
  @SuppressWarnings("unchecked")
  private final Map<Object, Object>[] myMaps = new Map[]{new ConcurrentHashMap<>(), new ConcurrentHashMap<>()};
  private volatile long myStamp = -1;
  private final ThreadLocal<Set<Object>> myResolving = ThreadLocal.withInitial(HashSet::new);

  public static @NotNull ResolveCache getInstance(@NotNull Project project) {
    synchronized (project) {
      ResolveCache cache = project.getUserData(INSTANCE_KEY);
      if (cache == null) {
        cache = new ResolveCache();
        project.putUserData(INSTANCE_KEY, cache);
      }
      return cache;
    }
  }

  private Map<Object, Object> map(boolean incompleteCode) {
    long stamp = TreeElement.getModificationCount();
    if (stamp != myStamp) {
      synchronized (this) {
        if (stamp != myStamp) {
          myMaps[0].clear();
          myMaps[1].clear();
          myStamp = stamp;
        }
      }
    }
    return myMaps[incompleteCode ? 1 : 0];
  }

  /** The cached result for the reference, else the resolver's; null when the reference is already being resolved and recursion is to be prevented. */
  @SuppressWarnings("unchecked")
  public <TRef, TResult> @Nullable TResult resolveWithCaching(@NotNull TRef ref, @NotNull AbstractResolver<? super TRef, TResult> resolver,
                                                              boolean needToPreventRecursion, boolean incompleteCode) {
    Map<Object, Object> map = map(incompleteCode);
    Object cached = map.get(ref);
    if (cached != null) return cached == NULL_RESULT ? null : (TResult)cached;
    Set<Object> resolving = myResolving.get();
    boolean added = resolving.add(ref);
    if (!added && needToPreventRecursion) return null;
    try {
      TResult result = resolver.resolve(ref, incompleteCode);
      // Caches every result, even one computed while a nested lookup was cut off as recursion; the
      // platform skips caching in that case.
      map.put(ref, result == null ? NULL_RESULT : result);
      return result;
    }
    finally {
      if (added) resolving.remove(ref);
    }
  }

  public <TRef, TResult> @Nullable TResult resolveWithCaching(@NotNull TRef ref, @NotNull AbstractResolver<? super TRef, TResult> resolver,
                                                              boolean needToPreventRecursion, boolean incompleteCode, @NotNull PsiFile containingFile) {
    return resolveWithCaching(ref, resolver, needToPreventRecursion, incompleteCode);
  }
}
