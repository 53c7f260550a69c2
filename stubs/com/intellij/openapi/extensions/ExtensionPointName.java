// Stand-in for the host platform: the name of an extension point, giving the extensions registered under it.
package com.intellij.openapi.extensions;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.function.Predicate;

public final class ExtensionPointName<T> {
  private final String myName;

  public ExtensionPointName(@NotNull String name) {
    myName = name;
  }

  public static <T> @NotNull ExtensionPointName<T> create(@NotNull String name) {
    return new ExtensionPointName<>(name);
  }

  public @NotNull String getName() {
    return myName;
  }

  public @NotNull List<T> getExtensionList() {
    return ExtensionsArea.getExtensions(myName);
  }

  /** The first extension that matches; an extension that fails to load or to answer is logged and skipped. */
  public @Nullable T findFirstSafe(@NotNull Predicate<? super T> predicate) {
    for (ExtensionsArea.Registration registration : ExtensionsArea.getRegistrations(myName)) {
      try {
        @SuppressWarnings("unchecked") T extension = (T)registration.getInstance();
        if (predicate.test(extension)) return extension;
      }
      catch (RuntimeException e) {
        Logger.getInstance(ExtensionPointName.class).error("Extension " + registration + " of " + myName + " failed", e);
      }
    }
    return null;
  }

  /** Runs the listener whenever an extension is added; the host never removes extensions, so nothing is dropped later. */
  public void addChangeListener(@NotNull Runnable listener, @Nullable Disposable parentDisposable) {
    ExtensionsArea.addChangeListener(myName, listener);
  }

  @Override
  public String toString() {
    return myName;
  }
}
