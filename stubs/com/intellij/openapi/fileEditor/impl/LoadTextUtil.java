// Stand-in for the host platform: reads a file's text in its charset, with line breaks turned into '\n'.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.testFramework.LightVirtualFile;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.io.UncheckedIOException;

public final class LoadTextUtil {
  private LoadTextUtil() {
  }

  public static @NotNull CharSequence loadText(@NotNull VirtualFile file) {
    if (file instanceof LightVirtualFile light) return light.getContent();
    try {
      String text = new String(file.contentsToByteArray(), file.getCharset());
      if (text.startsWith("\uFEFF")) text = text.substring(1);
      return text.replace("\r\n", "\n").replace('\r', '\n');
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
