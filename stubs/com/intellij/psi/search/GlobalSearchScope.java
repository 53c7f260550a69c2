// Stand-in for the host platform: a search scope made of whole files of a project.
package com.intellij.psi.search;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.Set;
import java.util.function.Predicate;

public abstract class GlobalSearchScope extends SearchScope {
  public static final GlobalSearchScope EMPTY_SCOPE = new FilterScope(null, file -> false);

  private final Project myProject;

  protected GlobalSearchScope(@Nullable Project project) {
    myProject = project;
  }

  protected GlobalSearchScope() {
    this(null);
  }

  public @Nullable Project getProject() {
    return myProject;
  }

  @Override
  public @NotNull SearchScope intersectWith(@NotNull SearchScope scope) {
    if (scope instanceof GlobalSearchScope) return intersectWith((GlobalSearchScope)scope);
    return scope.intersectWith(this);
  }

  public @NotNull GlobalSearchScope intersectWith(@NotNull GlobalSearchScope scope) {
    GlobalSearchScope self = this;
    return new FilterScope(myProject, file -> self.contains(file) && scope.contains(file));
  }

  public @NotNull GlobalSearchScope uniteWith(@NotNull GlobalSearchScope scope) {
    GlobalSearchScope self = this;
    return new FilterScope(myProject, file -> self.contains(file) || scope.contains(file));
  }

  /** Every file the project sees: its own files and libraries alike. */
  public static @NotNull GlobalSearchScope allScope(@NotNull Project project) {
    return new FilterScope(project, file -> true);
  }

  /** The project's own files; the host stand-in opens no libraries, so these are all files. */
  public static @NotNull GlobalSearchScope projectScope(@NotNull Project project) {
    return new FilterScope(project, file -> true);
  }

  public static @NotNull GlobalSearchScope fileScope(@NotNull PsiFile psiFile) {
    VirtualFile virtualFile = psiFile.getOriginalFile().getVirtualFile();
    return new FilterScope(psiFile.getProject(), file -> file.equals(virtualFile));
  }

  public static @NotNull GlobalSearchScope fileScope(@NotNull Project project, @Nullable VirtualFile virtualFile) {
    return new FilterScope(project, file -> file.equals(virtualFile));
  }

  public static @NotNull GlobalSearchScope filesScope(@NotNull Project project, @NotNull Collection<? extends VirtualFile> files) {
    Set<VirtualFile> set = Set.copyOf(files);
    return new FilterScope(project, set::contains);
  }

  public static @NotNull GlobalSearchScope notScope(@NotNull GlobalSearchScope scope) {
    return new FilterScope(scope.getProject(), file -> !scope.contains(file));
  }

  public static @NotNull GlobalSearchScope getScopeRestrictedByFileTypes(@NotNull GlobalSearchScope scope, FileType @NotNull ... fileTypes) {
    Set<FileType> types = Set.of(fileTypes);
    return new FilterScope(scope.getProject(), file -> scope.contains(file) && types.contains(file.getFileType()));
  }

  private static final class FilterScope extends GlobalSearchScope {
    private final Predicate<VirtualFile> myFilter;

    FilterScope(@Nullable Project project, @NotNull Predicate<VirtualFile> filter) {
      super(project);
      myFilter = filter;
    }

    @Override
    public boolean contains(@NotNull VirtualFile file) {
      return myFilter.test(file);
    }
  }
}
