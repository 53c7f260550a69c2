// Stand-in for the host platform: a directory as PSI.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiDirectory extends PsiFileSystemItem {
  @Override
  @NotNull VirtualFile getVirtualFile();

  @Nullable PsiDirectory getParentDirectory();

  PsiFile @NotNull [] getFiles();

  PsiDirectory @NotNull [] getSubdirectories();

  @Nullable PsiFile findFile(@NotNull String name);
}
