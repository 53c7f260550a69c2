/*
 * Finds the .flowconfig files in the ancestor directories of a file, parses them through the PSI
 * and caches each parsed config by its file's modification stamp in a concurrent map shared by all
 * callers. getConfigOfFile keeps every ancestor config that includes the file and does not ignore
 * it, while getNearestConfig stops at the first directory holding a config. Both go through
 * getConfigIn, which serves a cached config while its stamp is current and otherwise parses the
 * file again. getFiles walks the project's base directory independently of the configs.
 */
package com.intellij.lang.javascript.flow.flowconfig;

import com.intellij.lang.javascript.library.JSLibraryUtil;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the .flowconfig files in the directories above a file; a config is read again when its file changed. Configs
 * inside node_modules belong to libraries, the others to the project.
 */
public final class FlowJSConfigServiceImpl implements FlowJSConfigService {
  private final @NotNull Project myProject;
  /**
   * Maps a config file to its stamp at parse time and the parsed config; entries are only added or
   * replaced, never removed here.
   */
  private final Map<VirtualFile, Pair<Long, FlowJSConfig>> myConfigs = new ConcurrentHashMap<>();

  public FlowJSConfigServiceImpl(@NotNull Project project) {
    myProject = project;
  }

  @Override
  public @NotNull Collection<FlowJSConfig> getConfigOfFile(@NotNull VirtualFile context) {
    List<FlowJSConfig> result = new ArrayList<>();
    // Starts at the file's own directory and goes outward, so for /p/src/a.js it checks /p/src,
    // then /p, then /.
    for (VirtualFile dir = context.getParent(); dir != null; dir = dir.getParent()) {
      FlowJSConfig config = getConfigIn(dir);
      // Each level is judged on its own, so an outer config can be kept even when an inner one
      // ignores the file.
      if (config != null && config.isFileIncluded(context) && !config.isFileIgnored(context)) result.add(config);
    }
    return result;
  }

  @Override
  public @Nullable FlowJSConfig getNearestConfig(@NotNull VirtualFile context) {
    return getNearestConfig(context, false);
  }

  /**
   * Without ignoredConfigNeeded, null when the nearest config ignores the file.
   */
  @Override
  public @Nullable FlowJSConfig getNearestConfig(@NotNull VirtualFile context, boolean ignoredConfigNeeded) {
    for (VirtualFile dir = context.getParent(); dir != null; dir = dir.getParent()) {
      FlowJSConfig config = getConfigIn(dir);
      // Stops at the first directory that holds a config: if that config ignores the file, the
      // result is null even when an outer config would accept it.
      if (config != null) return ignoredConfigNeeded || !config.isFileIgnored(context) ? config : null;
    }
    return null;
  }

  private @Nullable FlowJSConfig getConfigIn(@NotNull VirtualFile dir) {
    VirtualFile configFile = dir.findChild(FlowJSConfig.NAME);
    // A directory that happens to carry the config's name is not treated as a config.
    if (configFile == null || configFile.isDirectory()) return null;
    Pair<Long, FlowJSConfig> cached = myConfigs.get(configFile);
    // A stale stamp falls through, and the file is parsed again.
    if (cached != null && cached.first == configFile.getModificationStamp()) return cached.second;
    PsiFile psiFile = PsiManager.getInstance(myProject).findFile(configFile);
    // For example, /p/node_modules/lib/.flowconfig is read as a library config and /p/.flowconfig
    // as a project config.
    boolean isProjectConfig = !JSLibraryUtil.hasDirectoryInPath(configFile, JSLibraryUtil.NODE_MODULES, null);
    FlowJSConfig config = psiFile == null ? null : FlowJSConfigImpl.getConfig(psiFile, isProjectConfig);
    // A failed read is not cached, so it is tried again on the next call.
    if (config != null) myConfigs.put(configFile, Pair.create(configFile.getModificationStamp(), config));
    return config;
  }

  /**
   * The files of the type under the project's folder (hidden folders left out) that the scope holds.
   */
  @Override
  public @NotNull Collection<VirtualFile> getFiles(@NotNull FileType fileType, @NotNull GlobalSearchScope scope) {
    String basePath = myProject.getBasePath();
    // With no base path, or no local directory at that path, the result is an empty list.
    VirtualFile base = basePath == null ? null : LocalFileSystem.getInstance().findFileByPath(basePath);
    List<VirtualFile> result = new ArrayList<>();
    if (base != null) collectFiles(base, fileType, scope, result);
    return Collections.unmodifiableList(result);
  }

  private static void collectFiles(@NotNull VirtualFile dir, @NotNull FileType fileType, @NotNull GlobalSearchScope scope,
                                   @NotNull List<VirtualFile> result) {
    for (VirtualFile child : dir.getChildren()) {
      if (child.isDirectory()) {
        // Directories whose name starts with "." are skipped along with everything inside them;
        // files must match the type exactly and be in the scope.
        if (!child.getName().startsWith(".")) collectFiles(child, fileType, scope, result);
      }
      else if (child.getFileType() == fileType && scope.contains(child)) result.add(child);
    }
  }
}
