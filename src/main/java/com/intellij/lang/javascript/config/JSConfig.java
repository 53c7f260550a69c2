package com.intellij.lang.javascript.config;

import com.intellij.lang.javascript.frameworks.modules.JSModulePathMappings;
import com.intellij.lang.javascript.frameworks.modules.JSModulePathSubstitution;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFileSystemItem;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A project configuration file that tells how the modules of the files it covers are resolved.
 */
public interface JSConfig {
  @NotNull VirtualFile getConfigFile();

  default @NotNull VirtualFile getConfigDirectory() {
    // A config file with no parent directory serves as its own directory.
    VirtualFile parent = getConfigFile().getParent();
    return parent != null ? parent : getConfigFile();
  }

  /**
   * The directory non-relative module names are resolved from, or null when none is set.
   */
  @Nullable VirtualFile getBaseUrl();

  @NotNull JSModulePathMappings<? extends JSModulePathSubstitution> getPathMappings();

  /**
   * Directories whose contents are merged into one virtual root when relative names are resolved.
   */
  @NotNull Collection<PsiFileSystemItem> getRootDirs();

  @NotNull Collection<@NotNull VirtualFile> getRootDirsFiles();

  @NotNull JSModuleResolution getEffectiveModuleResolution();

  default boolean isNodeResolution() {
    // Every resolution other than CLASSIC counts as Node-style, including any value added to the
    // enum later.
    return getEffectiveModuleResolution() != JSModuleResolution.CLASSIC;
  }
}
