/*
 * Finds and caches the tsconfig.json and jsconfig.json that govern a file. getPreferableConfig
 * walks up from the file's directory and asks loadConfig for each config file it meets. loadConfig
 * parses the text with TypeScriptConfigJsonReader and follows "extends" through
 * findExtendedConfig. It keeps the result in myConfigs until the file or a dependency changes
 * stamp. getAccessibleFileFilter collects the ids of source files under the chosen config's
 * directory that the config leaves out, caching them in myExcludedIds until the VFS structure
 * count moves.
 */
package com.intellij.lang.typescript.tsconfig;

import com.intellij.lang.javascript.library.JSLibraryUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.VirtualFileWithId;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the tsconfig.json and jsconfig.json files above a file and reads them, again whenever one changes on disk.
 */
public final class TypeScriptConfigServiceImpl implements TypeScriptConfigService {
  private final @NotNull Project myProject;
  private final Map<VirtualFile, LoadedConfig> myConfigs = new ConcurrentHashMap<>();
  private final Map<TypeScriptConfig, IntSet> myExcludedIds = new ConcurrentHashMap<>();
  /**
   * VFS structure count at which myExcludedIds was last filled.
   */
  private volatile long myExcludedIdsStamp = -1;

  /**
   * dependencyStamps holds one stamp per config dependency, in the order getDependencies gave them
   * when the config was read.
   */
  private record LoadedConfig(long stamp, @NotNull List<Long> dependencyStamps, @NotNull TypeScriptConfigImpl config) {
  }

  public TypeScriptConfigServiceImpl(@NotNull Project project) {
    myProject = project;
  }

  @Override
  public @Nullable TypeScriptConfig getPreferableConfig(@Nullable VirtualFile file) {
    if (file == null) return null;
    TypeScriptConfig nearest = null;
    for (VirtualFile dir = file.isDirectory() ? file : file.getParent(); dir != null; dir = dir.getParent()) {
      // Within one directory tsconfig.json is tried before jsconfig.json, so it takes the nearest
      // slot when both exist.
      for (String name : new String[]{TypeScriptConfig.TS_CONFIG_JSON, TypeScriptConfig.JS_CONFIG_JSON}) {
        VirtualFile configFile = dir.findChild(name);
        TypeScriptConfig config = configFile == null || configFile.isDirectory() ? null : loadConfig(configFile, new HashSet<>());
        if (config == null) continue;
        // The first config that includes the file ends the walk; otherwise the closest config met
        // is kept. E.g. if /a/b's config leaves out /a/b/x.ts and /a's config includes it, /a's
        // config is returned.
        if (config.isIncludedFile(file, true)) return config;
        if (nearest == null) nearest = config;
      }
    }
    return nearest;
  }

  /**
   * Code in a file of a config does not see the source files under the config's directory that the config leaves out.
   */
  @Override
  public @Nullable IntPredicate getAccessibleFileFilter(@NotNull VirtualFile scope) {
    TypeScriptConfig config = getPreferableConfig(scope);
    // null means no filtering: either the file has no config, or its config does not include it.
    if (config == null || !config.isIncludedFile(scope, false)) return null;
    long vfsStamp = VirtualFileManager.VFS_STRUCTURE_MODIFICATIONS.getModificationCount();
    if (vfsStamp != myExcludedIdsStamp) {
      myExcludedIds.clear();
      myExcludedIdsStamp = vfsStamp;
    }
    // The set is built once per config and VFS count. The predicate returned is its complement, so
    // every id outside the config directory passes.
    IntSet excluded = myExcludedIds.computeIfAbsent(config, c -> collectExcludedIds(c, c.getConfigDirectory(), new IntOpenHashSet()));
    return id -> !excluded.contains(id);
  }

  private static @NotNull IntSet collectExcludedIds(@NotNull TypeScriptConfig config, @NotNull VirtualFile dir, @NotNull IntSet result) {
    for (VirtualFile child : dir.getChildren()) {
      if (child.isDirectory()) {
        // Directories named in LIBRARY_ROOT_DIR_NAME_SET are not descended into, so files under
        // them are never excluded.
        if (!JSLibraryUtil.LIBRARY_ROOT_DIR_NAME_SET.contains(child.getName())) collectExcludedIds(config, child, result);
      }
      else if (child instanceof VirtualFileWithId && isSourceFile(child.getName()) && !config.isIncludedFile(child, false)) {
        result.add(((VirtualFileWithId)child).getId());
      }
    }
    return result;
  }

  private static boolean isSourceFile(@NotNull String name) {
    return name.endsWith(".ts") || name.endsWith(".tsx") || name.endsWith(".mts") || name.endsWith(".cts") ||
           name.endsWith(".js") || name.endsWith(".jsx") || name.endsWith(".mjs") || name.endsWith(".cjs");
  }

  /**
   * The config read from the file, with the config it extends; read again when either changed. Null when the file
   * cannot be read or extends itself.
   */
  private @Nullable TypeScriptConfigImpl loadConfig(@NotNull VirtualFile configFile, @NotNull Set<VirtualFile> visited) {
    // The visited set ends an extends cycle: a config met twice in one chain yields null, so the
    // config that pointed at it is built without a base.
    if (!visited.add(configFile)) return null;
    LoadedConfig loaded = myConfigs.get(configFile);
    // A cached config is reused only while the file and each of its dependencies keep the stamps
    // recorded when it was read.
    if (loaded != null && loaded.stamp == configFile.getModificationStamp() && dependenciesUnchanged(loaded)) return loaded.config;
    String text;
    try {
      text = new String(configFile.contentsToByteArray(), StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      return null;
    }
    boolean[] hasErrors = new boolean[1];
    Map<String, Object> json = TypeScriptConfigJsonReader.read(text, hasErrors);
    TypeScriptConfigImpl extended = null;
    Object extendsValue = json.get(TypeScriptConfig.EXTENDS);
    if (extendsValue instanceof String) {
      VirtualFile extendedFile = findExtendedConfig(configFile, (String)extendsValue);
      // The extended config is loaded first because it is passed to the constructor. A missing or
      // unreadable base leaves extended null.
      if (extendedFile != null) extended = loadConfig(extendedFile, visited);
    }
    TypeScriptConfigImpl config = new TypeScriptConfigImpl(myProject, configFile, json, hasErrors[0], extended);
    List<Long> stamps = new ArrayList<>();
    for (VirtualFile dependency : config.getDependencies()) stamps.add(dependency.getModificationStamp());
    myConfigs.put(configFile, new LoadedConfig(configFile.getModificationStamp(), stamps, config));
    // Drops the excluded ids kept for the replaced config object, which loadConfig no longer
    // returns.
    if (loaded != null) myExcludedIds.remove(loaded.config);
    return config;
  }

  private static boolean dependenciesUnchanged(@NotNull LoadedConfig loaded) {
    List<VirtualFile> dependencies = new ArrayList<>(loaded.config.getDependencies());
    for (int i = 0; i < dependencies.size(); i++) {
      VirtualFile dependency = dependencies.get(i);
      // Stamps are matched by index, which holds only while getDependencies keeps its earlier
      // order. A deleted dependency forces a reload.
      if (!dependency.isValid() || dependency.getModificationStamp() != loaded.dependencyStamps.get(i)) return false;
    }
    return true;
  }

  /**
   * A relative path from the config's directory, with ".json" added when missing; else a package in node_modules
   * above it, whose tsconfig.json is meant when the name is no file.
   */
  private static @Nullable VirtualFile findExtendedConfig(@NotNull VirtualFile configFile, @NotNull String name) {
    VirtualFile dir = configFile.getParent();
    if (dir == null) return null;
    String path = FileUtil.toSystemIndependentName(name);
    if (path.startsWith("./") || path.startsWith("../") || path.startsWith("/")) {
      VirtualFile found = dir.findFileByRelativePath(path);
      // E.g. "./tsconfig.base" finds nothing and is retried as "./tsconfig.base.json".
      if (found == null && !path.endsWith(".json")) found = dir.findFileByRelativePath(path + ".json");
      return found != null && !found.isDirectory() ? found : null;
    }
    for (VirtualFile current = dir; current != null; current = current.getParent()) {
      VirtualFile found = current.findFileByRelativePath(JSLibraryUtil.NODE_MODULES + "/" + path);
      // A package directory stands for its tsconfig.json. E.g. "base" tries
      // node_modules/base/tsconfig.json, then node_modules/base.json, in each directory up to the
      // root.
      if (found != null && found.isDirectory()) found = found.findChild(TypeScriptConfig.TS_CONFIG_JSON);
      if (found == null && !path.endsWith(".json")) found = current.findFileByRelativePath(JSLibraryUtil.NODE_MODULES + "/" + path + ".json");
      if (found != null) return found;
    }
    return null;
  }
}
