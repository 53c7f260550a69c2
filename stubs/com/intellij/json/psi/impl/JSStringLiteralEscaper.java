// Stand-in for the host platform's JSON plug-in: resolves the escapes of a JavaScript or JSON string body.
package com.intellij.json.psi.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSStringLiteralEscaper {
  private JSStringLiteralEscaper() {
  }

  /**
   * Appends the characters of chars with escapes resolved; sourceOffsets, when given (length chars.length() + 1), receives
   * for each output character its offset in chars. Inside a regular expression an escape stays as written, except
   * an escaped slash; escapeBacktick lets "\`" stand for a backtick. False when an escape is malformed.
   */
  public static boolean parseStringCharacters(@NotNull String chars, @NotNull StringBuilder outChars, int @Nullable [] sourceOffsets,
                                              boolean regExp, boolean escapeBacktick) {
    int outOffset = outChars.length();
    int index = 0;
    while (index < chars.length()) {
      char c = chars.charAt(index++);
      if (sourceOffsets != null) sourceOffsets[outChars.length() - outOffset] = index - 1;
      if (c != '\\') {
        outChars.append(c);
        continue;
      }
      if (index == chars.length()) return false;
      c = chars.charAt(index++);
      if (regExp) {
        if (c != '/') outChars.append('\\');
        outChars.append(c);
        continue;
      }
      switch (c) {
        case 'b' -> outChars.append('\b');
        case 't' -> outChars.append('\t');
        case 'n' -> outChars.append('\n');
        case 'f' -> outChars.append('\f');
        case 'r' -> outChars.append('\r');
        case 'v' -> outChars.append('\u000B');
        case '\n' -> { }
        case '\r' -> {
          if (index < chars.length() && chars.charAt(index) == '\n') index++;
        }
        case 'x' -> {
          if (index + 2 > chars.length()) return false;
          try {
            outChars.append((char)Integer.parseInt(chars.substring(index, index + 2), 16));
          }
          catch (NumberFormatException e) {
            return false;
          }
          index += 2;
        }
        case 'u' -> {
          int end;
          int codePoint;
          try {
            if (index < chars.length() && chars.charAt(index) == '{') {
              end = chars.indexOf('}', index);
              if (end < 0) return false;
              codePoint = Integer.parseInt(chars.substring(index + 1, end), 16);
              end++;
            }
            else {
              end = index + 4;
              if (end > chars.length()) return false;
              codePoint = Integer.parseInt(chars.substring(index, end), 16);
            }
          }
          catch (NumberFormatException e) {
            return false;
          }
          if (!Character.isValidCodePoint(codePoint)) return false;
          outChars.appendCodePoint(codePoint);
          index = end;
        }
        case '`' -> {
          if (!escapeBacktick) outChars.append('\\');
          outChars.append('`');
        }
        default -> {
          if (c == '0' && (index == chars.length() || !Character.isDigit(chars.charAt(index)))) outChars.append('\0');
          else outChars.append(c);
        }
      }
    }
    if (sourceOffsets != null) sourceOffsets[outChars.length() - outOffset] = chars.length();
    return true;
  }
}
