package com.intellij.lang.ecmascript6.resolve;

import com.intellij.lang.javascript.JSStringUtil;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resolves module names (of imports, exports, requires) to the modules they stand for, caching the result on the
 * element that holds the name until something it depends on changes.
 */
public class JSFileReferenceCacheSupport {
  /**
   * The class keeps no state, so one shared instance serves all callers.
   */
  private static final JSFileReferenceCacheSupport INSTANCE = new JSFileReferenceCacheSupport();

  public static @NotNull JSFileReferenceCacheSupport getInstance() {
    return INSTANCE;
  }

  /**
   * The modules the name held by the element stands for. Without includeUnindexedFiles the cached result is used.
   */
  public @NotNull Collection<PsiElement> resolveModuleReferences(@NotNull PsiElement referenceOwner, boolean includeUnindexedFiles) {
    // With the flag set the result is computed anew each time and not stored in the cache.
    if (includeUnindexedFiles) return doResolveModuleReferences(referenceOwner);
    // The cached value is dropped when any of the reference's dependencies changes.
    return CachedValuesManager.getCachedValue(referenceOwner, () -> CachedValueProvider.Result.create(
      doResolveModuleReferences(referenceOwner), JSFileReferencesUtil.getReferenceDependencies(referenceOwner).toArray()));
  }

  private @NotNull Collection<PsiElement> doResolveModuleReferences(@NotNull PsiElement referenceOwner) {
    String text = JSFileReferencesUtil.getReferenceModuleText(referenceOwner);
    PsiElement context = getModuleContext(referenceOwner);
    // Missing module text, or an element without a context, gives an empty list.
    if (text == null || context == null) return Collections.emptyList();
    // The text is unquoted first, so `"./a"` is looked up as ./a.
    return JSFileReferencesUtil.getMostPriorityModules(context, JSStringUtil.unquoteStringLiteralValue(text));
  }

  public @NotNull Collection<PsiElement> resolveModuleReference(@NotNull PsiElement scope, @NotNull String unquotedName, boolean includeUnindexedFiles) {
    PsiElement context = getModuleContext(scope);
    // The name comes in already unquoted, and the result is not cached.
    return context == null ? Collections.emptyList() : JSFileReferencesUtil.getMostPriorityModules(context, unquotedName);
  }

  public @NotNull Collection<PsiElement> resolveModuleReferenceWithoutMerge(@NotNull PsiElement scope, @NotNull String unquotedName,
                                                                           boolean includeUnindexedFiles) {
    PsiElement context = getModuleContext(scope);
    return context == null ? Collections.emptyList() : JSFileReferencesUtil.getMostPriorityModulesNoMerge(context, unquotedName);
  }

  /**
   * The element module names are resolved from: the file of the element, or the file it was copied from.
   */
  public @Nullable PsiElement getModuleContext(@NotNull PsiElement referenceOwner) {
    // An invalid element has no context, which makes every lookup from it empty.
    return referenceOwner.isValid() ? JSResolveUtil.getOriginalFile(referenceOwner) : null;
  }
}
