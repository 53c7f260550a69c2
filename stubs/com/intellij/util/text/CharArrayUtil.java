// Stand-in for the host platform: searching and skipping in character sequences.
package com.intellij.util.text;

import org.jetbrains.annotations.NotNull;

public final class CharArrayUtil {
  private CharArrayUtil() {
  }

  /** The first offset from {@code offset} on whose character is not one of {@code chars}. */
  public static int shiftForward(@NotNull CharSequence buffer, int offset, @NotNull String chars) {
    while (offset < buffer.length() && chars.indexOf(buffer.charAt(offset)) >= 0) offset++;
    return offset;
  }

  /** The first offset from {@code offset} on whose character is one of {@code chars}; the length if none. */
  public static int shiftForwardUntil(@NotNull CharSequence buffer, int offset, @NotNull String chars) {
    while (offset < buffer.length() && chars.indexOf(buffer.charAt(offset)) < 0) offset++;
    return offset;
  }

  /** The last offset at or before {@code offset} whose character is one of {@code chars}; -1 if none. */
  public static int shiftBackwardUntil(@NotNull CharSequence buffer, int offset, @NotNull String chars) {
    for (int i = Math.min(offset, buffer.length() - 1); i >= 0; i--) {
      if (chars.indexOf(buffer.charAt(i)) >= 0) return i;
    }
    return -1;
  }

  public static boolean regionMatches(@NotNull CharSequence buffer, int offset, @NotNull CharSequence s) {
    if (offset < 0 || offset + s.length() > buffer.length()) return false;
    for (int i = 0; i < s.length(); i++) {
      if (buffer.charAt(offset + i) != s.charAt(i)) return false;
    }
    return true;
  }

  /** The first start of {@code pattern} at or after {@code fromIndex}; -1 if none. */
  public static int indexOf(@NotNull CharSequence buffer, @NotNull CharSequence pattern, int fromIndex) {
    for (int i = Math.max(0, fromIndex); i + pattern.length() <= buffer.length(); i++) {
      if (regionMatches(buffer, i, pattern)) return i;
    }
    return -1;
  }

  /** The last start of {@code pattern} whose match ends at or before {@code maxIndex}; -1 if none. */
  public static int lastIndexOf(@NotNull CharSequence buffer, @NotNull CharSequence pattern, int maxIndex) {
    for (int i = Math.min(maxIndex, buffer.length()) - pattern.length(); i >= 0; i--) {
      if (regionMatches(buffer, i, pattern)) return i;
    }
    return -1;
  }
}
