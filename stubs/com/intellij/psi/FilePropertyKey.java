// Stand-in for the host platform: a value kept with a virtual file for as long as the host holds the file.
package com.intellij.psi;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

public final class FilePropertyKey<T> {
  private final Key<T> myKey;

  private FilePropertyKey(@NotNull String name) {
    myKey = Key.create(name);
  }

  public static @NotNull FilePropertyKey<String> createPersistentStringKey(@NotNull String name) {
    return new FilePropertyKey<>(name);
  }

  public @Nullable T getPersistentValue(@Nullable VirtualFile file) {
    return file == null ? null : file.getUserData(myKey);
  }

  /** True when the value changed. */
  public boolean setPersistentValue(@Nullable VirtualFile file, @Nullable T value) {
    if (file == null || Objects.equals(file.getUserData(myKey), value)) return false;
    // This stub keeps the value in memory only; the platform also stores it on disk.
    file.putUserData(myKey, value);
    return true;
  }
}
