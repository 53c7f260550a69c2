// Stand-in for the host platform: runs many document edits as one batch (the stand-in document has no
// separate bulk mode, so the edits simply run).
package com.intellij.util;

import com.intellij.openapi.editor.Document;
import org.jetbrains.annotations.NotNull;

public final class DocumentUtil {
  private DocumentUtil() {
  }

  public static void executeInBulk(@NotNull Document document, @NotNull Runnable task) {
    task.run();
  }
}
