package com.intellij.lang.javascript.library;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Library code: the directories package managers install packages into, and the files of downloaded libraries.
 */
public final class JSLibraryUtil {
  public static final String NODE_MODULES = "node_modules";
  public static final String BOWER_COMPONENTS = "bower_components";
  public static final String JSPM_PACKAGES = "jspm_packages";

  public static final Set<String> LIBRARY_ROOT_DIR_NAME_SET = Set.of(NODE_MODULES, BOWER_COMPONENTS, JSPM_PACKAGES);

  private JSLibraryUtil() {
  }

  /**
   * Whether the file, or a directory above it, has the name; the walk stops below stopAt when it is given.
   */
  public static boolean hasDirectoryInPath(@NotNull VirtualFile file, @NotNull String directoryName, @Nullable VirtualFile stopAt) {
    // The file itself is checked too, but only directories match; stopAt and everything above it
    // are never checked.
    for (VirtualFile current = file; current != null && !current.equals(stopAt); current = current.getParent()) {
      if (current.isDirectory() && directoryName.equals(current.getName())) return true;
    }
    return false;
  }

  /**
   * The file name a library downloaded from the URL is stored under: the last part of the URL without its query,
   * and with addHash, behind the hash of the whole URL so that equal names from different places differ.
   */
  public static @NotNull String makeUniqueFileName(@NotNull String url, boolean addHash) {
    String path = url;
    int query = path.indexOf('?');
    if (query >= 0) path = path.substring(0, query);
    while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
    String name = path.substring(path.lastIndexOf('/') + 1);
    // `a/b.js?v=1` gives `b.js`. With addHash, the hash covers the whole URL, query included, and
    // toHexString writes a negative hash as eight unsigned digits.
    return addHash ? Integer.toHexString(url.hashCode()) + "_" + name : name;
  }
}
