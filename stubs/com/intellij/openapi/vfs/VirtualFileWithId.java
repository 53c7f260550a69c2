// Stand-in for the host platform: a virtual file with a number that identifies it among all files.
package com.intellij.openapi.vfs;

public interface VirtualFileWithId {
  int getId();
}
