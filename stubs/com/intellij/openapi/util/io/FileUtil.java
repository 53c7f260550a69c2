// Stand-in for the host platform: path helpers.
package com.intellij.openapi.util.io;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;

public class FileUtil extends FileUtilRt {
  public static @NotNull String toSystemIndependentName(@NotNull String path) {
    return path.replace('\\', '/');
  }

  public static @NotNull String toSystemDependentName(@NotNull String path) {
    return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
  }

  /**
   * Here a leading slash or backslash, or a drive letter, colon and slash, makes a path absolute
   * on every system; the platform asks java.io.File, whose answer depends on the system.
   */
  public static boolean isAbsolute(@NotNull String path) {
    if (path.isEmpty()) return false;
    char first = path.charAt(0);
    if (first == '/' || first == '\\') return true;
    return path.length() > 2 && Character.isLetter(first) && path.charAt(1) == ':' && (path.charAt(2) == '/' || path.charAt(2) == '\\');
  }

  @Contract("null -> null; !null -> !null")
  public static String toCanonicalPath(String path) {
    return toCanonicalPath(path, File.separatorChar);
  }

  /**
   * Drops "." parts and empty parts and folds each ".." into the part before it; a relative path keeps the
   * ".." parts that have nothing to fold into, an absolute one drops them.
   */
  @Contract("null, _ -> null; !null, _ -> !null")
  public static String toCanonicalPath(String path, char separatorChar) {
    if (path == null || path.isEmpty()) return path;
    String text = separatorChar == '/' ? path : path.replace(separatorChar, '/');
    boolean absolute = text.startsWith("/");
    Deque<String> parts = new ArrayDeque<>();
    for (String part : text.split("/")) {
      if (part.isEmpty() || part.equals(".")) continue;
      if (part.equals("..")) {
        if (!parts.isEmpty() && !parts.peekLast().equals("..")) {
          parts.removeLast();
          continue;
        }
        if (absolute) continue;
      }
      parts.addLast(part);
    }
    String result = (absolute ? "/" : "") + String.join("/", parts);
    return separatorChar == '/' ? result : result.replace('/', separatorChar);
  }
}
