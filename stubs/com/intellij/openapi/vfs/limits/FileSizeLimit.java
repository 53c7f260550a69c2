// Stand-in for the host platform: the size above which the host does not load a file's content.
package com.intellij.openapi.vfs.limits;

import org.jetbrains.annotations.Nullable;

public final class FileSizeLimit {
  private static final long CONTENT_LIMIT = Long.getLong("idea.max.content.load.filesize.bytes", 20L * 1024 * 1024);

  private FileSizeLimit() {
  }

  /**
   * The extension is ignored here; the platform can set limits per extension.
   */
  public static boolean isTooLarge(long length, @Nullable String extension) {
    return length > CONTENT_LIMIT;
  }
}
