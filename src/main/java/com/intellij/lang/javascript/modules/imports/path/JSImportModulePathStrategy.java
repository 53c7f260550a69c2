/*
 * Extension point through which plugins tune how import paths to modules are written. Each
 * strategy can report extension settings for a place, decide whether a directory import is
 * allowed, and contribute implicit extensions. mergeWithExtensions gathers the extensions of all
 * registered strategies that are available for a context. The defaults report no settings, allow
 * directory imports and add no extensions.
 */
package com.intellij.lang.javascript.modules.imports.path;

import com.intellij.lang.javascript.modules.JSModuleNameInfo;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Experimental.
 */
@ApiStatus.Experimental
public interface JSImportModulePathStrategy {
  ExtensionPointName<JSImportModulePathStrategy> EP_NAME = ExtensionPointName.create("JavaScript.importModulePathStrategy");

  /**
   * Null means this strategy states no preference.
   */
  default @Nullable JSModuleNameInfo.ExtensionSettings getPathSettings(@NotNull PsiElement place,
                                                                       @NotNull String extensionWithDot,
                                                                       boolean auto) {
    return null;
  }

  default boolean isDirectoryImportAvailable(@NotNull PsiElement place,
                                             @NotNull String extensionWithDot,
                                             boolean auto) {
    // Only FORCE_EXTENSION and FORCE_JS_EXTENSION block directory imports; null, EXACT, DEFAULT
    // and NO_EXTENSION allow them.
    var setting = getPathSettings(place, extensionWithDot, auto);
    return setting != JSModuleNameInfo.ExtensionSettings.FORCE_EXTENSION
           && setting != JSModuleNameInfo.ExtensionSettings.FORCE_JS_EXTENSION;
  }

  default boolean isAvailable(@NotNull PsiElement place) {
    return true;
  }

  default @NotNull String @NotNull [] getDefaultImplicitExtensions(@NotNull PsiElement place) {
    return ArrayUtil.EMPTY_STRING_ARRAY;
  }

  static @NotNull String @NotNull [] mergeWithExtensions(@NotNull String[] extensions, @NotNull PsiElement context) {
    List<String> result = new ArrayList<>();
    ContainerUtil.addAll(result, extensions);
    // Strategies are visited in the extension list's order, and their extensions are appended
    // after the given ones in that order; duplicates are not removed.
    for (JSImportModulePathStrategy strategy : JSImportModulePathStrategy.EP_NAME.getExtensionList()) {
      if (strategy.isAvailable(context)) {
        ContainerUtil.addAll(result, strategy.getDefaultImplicitExtensions(context));
      }
    }
    // If no strategy added anything, the input array itself is returned without copying; for
    // example, {".js"} with no additions comes back as the same array.
    return result.size() == extensions.length ? extensions : ArrayUtil.toStringArray(result);
  }
}
