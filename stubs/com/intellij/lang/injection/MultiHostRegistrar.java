// Stand-in for the host platform: what an injector is handed to declare the injected file and its data.
package com.intellij.lang.injection;

import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

public interface MultiHostRegistrar {
  <T> @NotNull MultiHostRegistrar putInjectedFileUserData(@NotNull Key<T> key, T value);
}
