// Stand-in for the host platform: a named text attached to an error report.
package com.intellij.openapi.diagnostic;

import org.jetbrains.annotations.NotNull;

public final class Attachment {
  private final String myPath;
  private final String myContent;

  public Attachment(@NotNull String path, @NotNull String content) {
    myPath = path;
    myContent = content;
  }

  @Override
  public String toString() {
    return myPath + ":\n" + myContent;
  }
}
