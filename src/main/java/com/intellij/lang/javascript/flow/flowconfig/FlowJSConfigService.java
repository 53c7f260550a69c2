/*
 * Project-level service, obtained through getService from the project's service container, that
 * finds the .flowconfig configs relevant to a file and lists files of a given type within a search
 * scope. FlowJSConfigImpl calls getFiles to build its module-name cache.
 */
package com.intellij.lang.javascript.flow.flowconfig;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.Unmodifiable;

public interface FlowJSConfigService {

  static @NotNull FlowJSConfigService getService(@NotNull Project project) {
    return project.getService(FlowJSConfigService.class);
  }

  @NotNull Collection<FlowJSConfig> getConfigOfFile(@NotNull VirtualFile context);

  @Nullable FlowJSConfig getNearestConfig(@NotNull VirtualFile context);

  @Nullable FlowJSConfig getNearestConfig(@NotNull VirtualFile context, boolean ignoredConfigNeeded);

  @NotNull @Unmodifiable Collection<VirtualFile> getFiles(@NotNull FileType fileType, @NotNull GlobalSearchScope scope);
}
