package com.intellij.lang.typescript.tsconfig;

import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptConfigUtil {
  private TypeScriptConfigUtil() {
  }

  /**
   * The config that includes the file, or null.
   */
  public static @Nullable TypeScriptConfig getConfigForPsiFile(@Nullable PsiFile file) {
    return getConfigForPsiFile(file, false);
  }

  /**
   * The config that includes the file; with allowNotIncluded, also the nearest config above a file it does not include.
   */
  public static @Nullable TypeScriptConfig getConfigForPsiFile(@Nullable PsiFile file, boolean allowNotIncluded) {
    // The flag is inverted: allowing files that are not included means not requiring inclusion.
    return getPreferableConfig(file, !allowNotIncluded);
  }

  /**
   * The preferable config of the file (see {@link TypeScriptConfigService#getPreferableConfig}); with onlyIncluding,
   * null unless that config includes the file.
   */
  public static @Nullable TypeScriptConfig getPreferableConfig(@Nullable PsiFile file, boolean onlyIncluding) {
    if (file == null) return null;
    // A copy of a file is looked up through the file it was made from.
    VirtualFile virtualFile = file.getOriginalFile().getViewProvider().getVirtualFile();
    TypeScriptConfig config = TypeScriptConfigService.Provider.get(file.getProject()).getPreferableConfig(virtualFile);
    // Inclusion is checked with the same second argument that getPreferableConfig uses.
    return config == null || !onlyIncluding || config.isIncludedFile(virtualFile, true) ? config : null;
  }

  public static boolean strictNullChecks(@NotNull PsiElement context) {
    return JSDialectSpecificHandlersFactory.forElement(context).strictNullChecks(context);
  }
}
