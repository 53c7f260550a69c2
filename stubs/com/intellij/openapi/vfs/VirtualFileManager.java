// Stand-in for the host platform: counts changes to the set of files (files added, removed, renamed or moved).
package com.intellij.openapi.vfs;

import com.intellij.openapi.util.SimpleModificationTracker;

public final class VirtualFileManager {
  public static final SimpleModificationTracker VFS_STRUCTURE_MODIFICATIONS = new SimpleModificationTracker();

  private VirtualFileManager() {
  }
}
