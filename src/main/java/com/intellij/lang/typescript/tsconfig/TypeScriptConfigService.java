package com.intellij.lang.typescript.tsconfig;

import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.typescript.resolve.GlobalSearchScopeWithIdFilter;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileWithId;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiUtilCore;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Project service that finds the tsconfig.json (or jsconfig.json) of a file.
 */
public interface TypeScriptConfigService {

  /**
   * The config the file belongs to: the nearest config above it that includes it, else the nearest config above it;
   * null when there is none.
   */
  @Nullable TypeScriptConfig getPreferableConfig(@Nullable VirtualFile file);

  /**
   * The ids of the files that code in the given file may see, or null when it may see every file (it belongs to no
   * config).
   */
  @Nullable IntPredicate getAccessibleFileFilter(@NotNull VirtualFile scope);

  /**
   * A set of file ids.
   */
  @FunctionalInterface
  interface IntPredicate {
    /**
     * Returns true when code may see the file with this id.
     */
    boolean contains(int id);
  }

  final class Provider {
    private Provider() {
    }

    public static @NotNull TypeScriptConfigService get(@NotNull Project project) {
      return project.getService(TypeScriptConfigService.class);
    }

    /**
     * The resolve scope of the element, narrowed to the files its config lets it see.
     */
    public static @NotNull GlobalSearchScope getConfigResolveScope(@NotNull PsiElement context) {
      GlobalSearchScope scope = JSResolveUtil.getResolveScope(context);
      VirtualFile file = PsiUtilCore.getVirtualFile(context);
      // An element with no virtual file is not narrowed.
      IntPredicate filter = file == null ? null : get(context.getProject()).getAccessibleFileFilter(file);
      // A null filter means every file is visible, so the scope is kept as it is.
      return filter == null ? scope : new GlobalSearchScopeWithIdFilter(scope, filter);
    }

    public static boolean isAccessible(@NotNull PsiElement context, @NotNull PsiElement target) {
      VirtualFile targetFile = PsiUtilCore.getVirtualFile(target);
      // A target with no virtual file always counts as visible. A context with none reaches the
      // next method with a null scope and is visible as well.
      return targetFile == null || isAccessible(context.getProject(), PsiUtilCore.getVirtualFile(context), targetFile);
    }

    /**
     * Whether code in the scope file may see the declarations of the file; files without an id always may.
     */
    public static boolean isAccessible(@NotNull Project project, @Nullable VirtualFile scope, @NotNull VirtualFile file) {
      // A file without an id cannot be checked against the id filter, so it counts as visible.
      if (scope == null || !(file instanceof VirtualFileWithId)) return true;
      IntPredicate filter = get(project).getAccessibleFileFilter(scope);
      return filter == null || filter.contains(((VirtualFileWithId)file).getId());
    }
  }
}
