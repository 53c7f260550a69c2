// Stand-in for the host platform: the application or a project, which hands out the services registered on it.
package com.intellij.openapi.components;

import com.intellij.openapi.util.UserDataHolder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ComponentManager extends UserDataHolder {
  /** The service registered under this class, or a light service (a class marked with {@link Service}); null if neither. */
  <T> @Nullable T getService(@NotNull Class<T> serviceClass);
}
