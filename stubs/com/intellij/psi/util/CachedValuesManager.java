// Stand-in for the host platform: keeps cached values in user data and recomputes them when the modification
// counts of their dependencies (trackers, PSI, documents, files) have moved; a value computed while an outer
// computation was kept from recursing is not kept.
package com.intellij.psi.util;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.RecursionGuard;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.TreeElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public final class CachedValuesManager {
  private static final CachedValuesManager ourInstance = new CachedValuesManager();
  private static final Map<Class<?>, Key<?>> ourKeysByClass = new ConcurrentHashMap<>();

  public static @NotNull CachedValuesManager getManager(@NotNull Project project) {
    // The project is ignored and one shared manager serves every project, where the platform keeps
    // one manager per project.
    return ourInstance;
  }

  public <T> @NotNull CachedValue<T> createCachedValue(@NotNull CachedValueProvider<T> provider, boolean trackValue) {
    // trackValue is ignored here, as it is in createParameterizedCachedValue.
    return new CachedValueImpl<>(provider);
  }

  public <T, P> @NotNull ParameterizedCachedValue<T, P> createParameterizedCachedValue(@NotNull ParameterizedCachedValueProvider<T, P> provider,
                                                                                       boolean trackValue) {
    return new ParameterizedCachedValueImpl<>(provider);
  }

  public <T> T getCachedValue(@NotNull UserDataHolder dataHolder, @NotNull Key<CachedValue<T>> key,
                              @NotNull CachedValueProvider<T> provider, boolean trackValue) {
    CachedValue<T> value = dataHolder.getUserData(key);
    if (value == null) {
      value = createCachedValue(provider, trackValue);
      dataHolder.putUserData(key, value);
    }
    return value.getValue();
  }

  public <T> T getCachedValue(@NotNull UserDataHolder dataHolder, @NotNull CachedValueProvider<T> provider) {
    return getCachedValue(dataHolder, keyForProvider(provider), provider, false);
  }

  public <T, P> T getParameterizedCachedValue(@NotNull UserDataHolder dataHolder, @NotNull Key<ParameterizedCachedValue<T, P>> key,
                                              @NotNull ParameterizedCachedValueProvider<T, P> provider, boolean trackValue, P parameter) {
    ParameterizedCachedValue<T, P> value = dataHolder.getUserData(key);
    if (value == null) {
      value = createParameterizedCachedValue(provider, trackValue);
      dataHolder.putUserData(key, value);
    }
    return value.getValue(parameter);
  }

  public static <T> T getCachedValue(@NotNull PsiElement psi, @NotNull CachedValueProvider<T> provider) {
    return ourInstance.getCachedValue((UserDataHolder)psi, provider);
  }

  public static <T> T getCachedValue(@NotNull PsiElement psi, @NotNull Key<CachedValue<T>> key, @NotNull CachedValueProvider<T> provider) {
    return ourInstance.getCachedValue(psi, key, provider, false);
  }

  /** A value cached on the element until any PSI changes. */
  public static <E extends PsiElement, T> T getProjectPsiDependentCache(@NotNull E psi, @NotNull Function<? super E, ? extends T> provider) {
    Key<CachedValue<T>> key = keyForProvider(provider);
    return ourInstance.getCachedValue(psi, key, () -> CachedValueProvider.Result.create(provider.apply(psi), PsiModificationTracker.MODIFICATION_COUNT), false);
  }

  @SuppressWarnings("unchecked")
  private static <T> Key<CachedValue<T>> keyForProvider(@NotNull Object provider) {
    return (Key<CachedValue<T>>)ourKeysByClass.computeIfAbsent(provider.getClass(), c -> Key.create("CachedValue " + c.getName()));
  }

  /** The sum of the modification counts of the dependencies, or -1 when one of them is gone. */
  static long stamp(Object @NotNull [] dependencies) {
    long sum = 0;
    for (Object dependency : dependencies) {
      long count = modificationCount(dependency);
      if (count < 0) return -1;
      sum += count;
    }
    return sum;
  }

  private static long modificationCount(@Nullable Object dependency) {
    if (dependency == null) return 0;
    if (dependency instanceof ModificationTracker) return ((ModificationTracker)dependency).getModificationCount();
    if (dependency instanceof PsiElement) {
      // Any valid element goes stale on a change to any tree, because this stub reads the global
      // tree count, while the platform reads the modification stamp of the element's own file.
      return ((PsiElement)dependency).isValid() ? TreeElement.getModificationCount() : -1;
    }
    if (dependency instanceof Document) return ((Document)dependency).getModificationStamp();
    if (dependency instanceof VirtualFile) return ((VirtualFile)dependency).isValid() ? ((VirtualFile)dependency).getModificationStamp() : -1;
    throw new IllegalArgumentException("Unknown dependency of a cached value: " + dependency.getClass());
  }

  private static final class CachedValueImpl<T> implements CachedValue<T> {
    private final CachedValueProvider<T> myProvider;
    private volatile CachedValueProvider.Result<T> myResult;
    private volatile long myStamp;

    CachedValueImpl(CachedValueProvider<T> provider) {
      myProvider = provider;
    }

    @Override
    public T getValue() {
      CachedValueProvider.Result<T> result = myResult;
      if (result != null && stamp(result.getDependencyItems()) == myStamp && myStamp >= 0) return result.getValue();
      RecursionGuard.StackStamp stackStamp = RecursionManager.markStack();
      result = myProvider.compute();
      if (result == null) return null;
      if (!stackStamp.mayCacheNow()) return result.getValue();
      myStamp = stamp(result.getDependencyItems());
      myResult = result;
      return result.getValue();
    }

    @Override
    public @NotNull CachedValueProvider<T> getValueProvider() {
      return myProvider;
    }

    @Override
    public boolean hasUpToDateValue() {
      CachedValueProvider.Result<T> result = myResult;
      return result != null && myStamp >= 0 && stamp(result.getDependencyItems()) == myStamp;
    }
  }

  private static final class ParameterizedCachedValueImpl<T, P> implements ParameterizedCachedValue<T, P> {
    private final ParameterizedCachedValueProvider<T, P> myProvider;
    private volatile CachedValueProvider.Result<T> myResult;
    private volatile long myStamp;

    ParameterizedCachedValueImpl(ParameterizedCachedValueProvider<T, P> provider) {
      myProvider = provider;
    }

    @Override
    public T getValue(P param) {
      CachedValueProvider.Result<T> result = myResult;
      if (result != null && myStamp >= 0 && stamp(result.getDependencyItems()) == myStamp) return result.getValue();
      RecursionGuard.StackStamp stackStamp = RecursionManager.markStack();
      result = myProvider.compute(param);
      if (result == null) return null;
      if (!stackStamp.mayCacheNow()) return result.getValue();
      myStamp = stamp(result.getDependencyItems());
      myResult = result;
      return result.getValue();
    }

    @Override
    public @NotNull ParameterizedCachedValueProvider<T, P> getValueProvider() {
      return myProvider;
    }

    @Override
    public boolean hasUpToDateValue() {
      CachedValueProvider.Result<T> result = myResult;
      return result != null && myStamp >= 0 && stamp(result.getDependencyItems()) == myStamp;
    }
  }
}
