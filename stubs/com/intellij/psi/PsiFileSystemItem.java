// Stand-in for the host platform: a file or directory seen as PSI.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public interface PsiFileSystemItem extends PsiNamedElement {
  @Override
  @NotNull String getName();

  boolean isDirectory();

  VirtualFile getVirtualFile();
}
