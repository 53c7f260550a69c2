package com.intellij.lang.javascript.psi.types;

import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates the processing contexts that type comparisons share, with the cache of compared pairs.
 */
public final class JSTypeComparingContextService {
  /**
   * The element the comparison is made for; configuration such as strict null checks is read from there.
   */
  public static final Key<PsiElement> LOCATION = Key.create("js.type.comparing.location");
  private static final Key<JSTypeComparingCache> CACHE = Key.create("js.type.comparing.cache");
  /**
   * One cache shared by every context made here, so its results outlive a single comparison.
   */
  private static final JSTypeComparingCache ourCache = new JSTypeComparingCache();

  private JSTypeComparingContextService() {
  }

  public static @NotNull ProcessingContext createProcessingContextWithCache(@Nullable PsiElement location) {
    ProcessingContext context = new ProcessingContext();
    // With a null location, strict null checks count as off.
    context.put(LOCATION, location);
    context.put(CACHE, ourCache);
    return context;
  }

  /**
   * A context for checks made inside subtyping, such as between interfaces or enum members.
   */
  public static @NotNull ProcessingContext createSubtypingProcessingContext(@Nullable PsiElement location) {
    ProcessingContext context = createProcessingContextWithCache(location);
    // The same shared cache, plus a flag that marks the check as subtyping.
    context.put(JSTypeComparingCache.SUBTYPING_CONTEXT, Boolean.TRUE);
    return context;
  }

  public static @Nullable JSTypeComparingCache getCache(@NotNull ProcessingContext context) {
    // Null for a context not made here; callers then skip caching.
    return context.get(CACHE);
  }
}
