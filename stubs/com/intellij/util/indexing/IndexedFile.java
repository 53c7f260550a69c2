// Stand-in for the host platform: a file offered to an index, in the project it is indexed for.
package com.intellij.util.indexing;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public interface IndexedFile {
  @NotNull VirtualFile getFile();

  @NotNull Project getProject();
}
