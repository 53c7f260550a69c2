// Stand-in for the host platform: the PSI of a whole file, the root of its tree.
package com.intellij.psi;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiFile extends PsiFileSystemItem {
  PsiFile[] EMPTY_ARRAY = new PsiFile[0];

  @Override
  VirtualFile getVirtualFile();

  @Nullable PsiDirectory getContainingDirectory();

  @Override
  @Nullable PsiDirectory getParent();

  @NotNull PsiFile getOriginalFile();

  @NotNull FileType getFileType();

  @NotNull FileViewProvider getViewProvider();

  long getModificationStamp();
}
