// Stand-in for the host platform: the string helpers the plug-in calls.
package com.intellij.openapi.util.text;

import com.intellij.util.Function;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.function.IntPredicate;

public class StringUtil extends StringUtilRt {
  @Contract(pure = true)
  public static boolean equals(@Nullable CharSequence s1, @Nullable CharSequence s2) {
    if (s1 == s2) return true;
    if (s1 == null || s2 == null || s1.length() != s2.length()) return false;
    for (int i = 0; i < s1.length(); i++) {
      if (s1.charAt(i) != s2.charAt(i)) return false;
    }
    return true;
  }

  @Contract(pure = true)
  public static boolean equalsIgnoreCase(@Nullable CharSequence s1, @Nullable CharSequence s2) {
    if (s1 == s2) return true;
    if (s1 == null || s2 == null || s1.length() != s2.length()) return false;
    for (int i = 0; i < s1.length(); i++) {
      if (!charsEqualIgnoreCase(s1.charAt(i), s2.charAt(i))) return false;
    }
    return true;
  }

  @Contract(pure = true)
  public static boolean charsEqualIgnoreCase(char a, char b) {
    return a == b || Character.toUpperCase(a) == Character.toUpperCase(b) || Character.toLowerCase(a) == Character.toLowerCase(b);
  }

  @Contract(value = "null -> true", pure = true)
  public static boolean isEmpty(@Nullable CharSequence s) {
    return s == null || s.length() == 0;
  }

  @Contract(value = "null -> true", pure = true)
  public static boolean isEmptyOrSpaces(@Nullable CharSequence s) {
    if (s == null) return true;
    for (int i = 0; i < s.length(); i++) {
      if (s.charAt(i) > ' ') return false;
    }
    return true;
  }

  @Contract(pure = true)
  public static @NotNull String notNullize(@Nullable String s) {
    return s == null ? "" : s;
  }

  @Contract(value = "null -> null; !null -> !null", pure = true)
  public static String trim(@Nullable String s) {
    return s == null ? null : s.trim();
  }

  @Contract(pure = true)
  public static boolean startsWith(@NotNull CharSequence text, @NotNull CharSequence prefix) {
    int length = prefix.length();
    if (length > text.length()) return false;
    for (int i = 0; i < length; i++) {
      if (text.charAt(i) != prefix.charAt(i)) return false;
    }
    return true;
  }

  @Contract(pure = true)
  public static boolean startsWithChar(@Nullable CharSequence s, char prefix) {
    return s != null && s.length() != 0 && s.charAt(0) == prefix;
  }

  @Contract(pure = true)
  public static boolean isChar(@NotNull CharSequence s, int index, char c) {
    return index >= 0 && index < s.length() && s.charAt(index) == c;
  }

  @Contract(pure = true)
  public static boolean containsChar(@NotNull String value, char ch) {
    return value.indexOf(ch) >= 0;
  }

  @Contract(pure = true)
  public static boolean containsAnyChar(@NotNull String value, @NotNull String chars) {
    for (int i = 0; i < chars.length(); i++) {
      if (value.indexOf(chars.charAt(i)) >= 0) return true;
    }
    return false;
  }

  @Contract(pure = true)
  public static boolean containsIgnoreCase(@NotNull String where, @NotNull String what) {
    int length = what.length();
    for (int i = 0; i + length <= where.length(); i++) {
      if (where.regionMatches(true, i, what, 0, length)) return true;
    }
    return false;
  }

  @Contract(pure = true)
  public static boolean containsLineBreak(@NotNull CharSequence text) {
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '\n' || c == '\r') return true;
    }
    return false;
  }

  /** Counts "\n", "\r" and "\r\n" as one line break each. */
  @Contract(pure = true)
  public static int getLineBreakCount(@NotNull CharSequence text) {
    int count = 0;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '\n') {
        count++;
      }
      else if (c == '\r') {
        if (i + 1 < text.length() && text.charAt(i + 1) == '\n') i++;
        count++;
      }
    }
    return count;
  }

  @Contract(pure = true)
  public static int findFirst(@NotNull CharSequence s, @NotNull IntPredicate condition) {
    for (int i = 0; i < s.length(); i++) {
      if (condition.test(s.charAt(i))) return i;
    }
    return -1;
  }

  @Contract(value = "null -> null; !null -> !null", pure = true)
  public static String toLowerCase(@Nullable String s) {
    return s == null ? null : s.toLowerCase(Locale.ROOT);
  }

  @Contract(value = "null -> null; !null -> !null", pure = true)
  public static String toUpperCase(@Nullable String s) {
    return s == null ? null : s.toUpperCase(Locale.ROOT);
  }

  @Contract(pure = true)
  public static @NotNull String capitalize(@NotNull String s) {
    if (s.isEmpty() || Character.isUpperCase(s.charAt(0))) return s;
    return Character.toUpperCase(s.charAt(0)) + s.substring(1);
  }

  /**
   * This stub always lowers the first character, so "URL" becomes "uRL"; the platform follows
   * java.beans.Introspector, which leaves a name unchanged when its first two characters are both
   * upper case.
   */
  @Contract(pure = true)
  public static @NotNull String decapitalize(@NotNull String s) {
    if (s.isEmpty() || Character.isLowerCase(s.charAt(0))) return s;
    return Character.toLowerCase(s.charAt(0)) + s.substring(1);
  }

  /** Capitalizes the words of the text; when not all words, only those written in lower case. */
  @Contract(pure = true)
  public static @NotNull String capitalizeWords(@NotNull String text, boolean allWords) {
    StringBuilder result = new StringBuilder(text.length());
    int i = 0;
    while (i < text.length()) {
      int start = i;
      while (i < text.length() && !Character.isWhitespace(text.charAt(i))) i++;
      String word = text.substring(start, i);
      result.append(allWords || word.equals(word.toLowerCase(Locale.ROOT)) ? capitalize(word) : word);
      while (i < text.length() && Character.isWhitespace(text.charAt(i))) result.append(text.charAt(i++));
    }
    return result.toString();
  }

  @Contract(pure = true)
  public static boolean isJavaIdentifier(@NotNull String text) {
    if (text.isEmpty() || !Character.isJavaIdentifierStart(text.charAt(0))) return false;
    for (int i = 1; i < text.length(); i++) {
      if (!Character.isJavaIdentifierPart(text.charAt(i))) return false;
    }
    return true;
  }

  @Contract(pure = true)
  public static boolean isHexDigit(char c) {
    return c >= '0' && c <= '9' || c >= 'a' && c <= 'f' || c >= 'A' && c <= 'F';
  }

  @Contract(pure = true)
  public static boolean isDecimalDigit(char c) {
    return c >= '0' && c <= '9';
  }

  /** True for text of at least two characters enclosed in a pair of the same quote, single or double. */
  @Contract(pure = true)
  public static boolean isQuotedString(@NotNull String s) {
    return s.length() > 1 && (s.charAt(0) == '"' || s.charAt(0) == '\'') && s.charAt(s.length() - 1) == s.charAt(0);
  }

  @Contract(pure = true)
  public static @NotNull String unquoteString(@NotNull String s) {
    return isQuotedString(s) ? s.substring(1, s.length() - 1) : s;
  }

  @Contract(pure = true)
  public static @NotNull String wrapWithDoubleQuote(@NotNull String s) {
    return '"' + s + '"';
  }

  /** Drops the backslash in front of each escaped {@code ch}. */
  @Contract(pure = true)
  public static @NotNull String unescapeChar(@NotNull String s, char ch) {
    return s.replace("\\" + ch, String.valueOf(ch));
  }

  /** Replaces each {@code \}{@code uXXXX} sequence with the character it stands for. */
  @Contract(pure = true)
  public static @NotNull String replaceUnicodeEscapeSequences(@NotNull String text) {
    StringBuilder result = null;
    int last = 0;
    int i = text.indexOf("\\u");
    while (i >= 0) {
      if (i + 6 <= text.length() && isHexDigits(text, i + 2, i + 6)) {
        if (result == null) result = new StringBuilder(text.length());
        result.append(text, last, i).append((char)Integer.parseInt(text.substring(i + 2, i + 6), 16));
        last = i + 6;
        i = text.indexOf("\\u", last);
      }
      else {
        i = text.indexOf("\\u", i + 1);
      }
    }
    return result == null ? text : result.append(text, last, text.length()).toString();
  }

  private static boolean isHexDigits(String text, int start, int end) {
    for (int i = start; i < end; i++) {
      if (!isHexDigit(text.charAt(i))) return false;
    }
    return true;
  }

  @Contract(pure = true)
  public static @NotNull String trimTrailing(@NotNull String s, char ch) {
    int end = s.length();
    while (end > 0 && s.charAt(end - 1) == ch) end--;
    return s.substring(0, end);
  }

  @Contract(pure = true)
  public static @NotNull String trimStart(@NotNull String s, @NotNull String prefix) {
    return s.startsWith(prefix) ? s.substring(prefix.length()) : s;
  }

  @Contract(pure = true)
  public static @NotNull String trimEnd(@NotNull String s, @NotNull String suffix) {
    return s.endsWith(suffix) ? s.substring(0, s.length() - suffix.length()) : s;
  }

  @Contract(pure = true)
  public static @NotNull String replace(@NotNull String text, @NotNull String oldS, @NotNull String newS) {
    return text.replace(oldS, newS);
  }

  @Contract(pure = true)
  public static @NotNull String repeatSymbol(char c, int count) {
    return String.valueOf(c).repeat(Math.max(0, count));
  }

  /** The part of a qualified name before its last dot; empty when there is no dot. */
  @Contract(pure = true)
  public static @NotNull String getPackageName(@NotNull String fqName) {
    int dot = fqName.lastIndexOf('.');
    return dot < 0 ? "" : fqName.substring(0, dot);
  }

  @Contract(pure = true)
  public static @NotNull String htmlEmphasize(@NotNull String text) {
    return "<b><code>" + escapeXmlEntities(text) + "</code></b>";
  }

  /**
   * Apostrophes are left as they are here, while the platform's version also turns each one into a
   * character reference.
   */
  @Contract(pure = true)
  public static @NotNull String escapeXmlEntities(@NotNull String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  /** Splits at each separator, leaving out empty parts. */
  @Contract(pure = true)
  public static @NotNull List<String> split(@NotNull String s, @NotNull String separator) {
    List<String> result = new ArrayList<>();
    if (separator.isEmpty()) {
      if (!s.isEmpty()) result.add(s);
      return result;
    }
    int pos = 0;
    while (true) {
      int index = s.indexOf(separator, pos);
      String part = index < 0 ? s.substring(pos) : s.substring(pos, index);
      if (!part.isEmpty()) result.add(part);
      if (index < 0) return result;
      pos = index + separator.length();
    }
  }

  /**
   * An item that prints as empty text, when nothing has been written yet, adds no separator here:
   * joining "" and "a" with "," gives "a", since the result is still empty when "a" comes; the
   * platform puts the separator between every two items and gives ",a".
   */
  @Contract(pure = true)
  public static @NotNull String join(@NotNull Iterable<?> items, @NotNull String separator) {
    StringBuilder result = new StringBuilder();
    for (Object item : items) {
      if (result.length() > 0) result.append(separator);
      result.append(item);
    }
    return result.toString();
  }

  @Contract(pure = true)
  public static @NotNull String join(String @NotNull [] strings, @NotNull String separator) {
    return String.join(separator, strings);
  }

  /** Joins the non-empty results of {@code f}. */
  @Contract(pure = true)
  public static <T> @NotNull String join(@NotNull Collection<? extends T> items,
                                         @NotNull Function<? super T, String> f,
                                         @NotNull String separator) {
    StringBuilder result = new StringBuilder();
    for (T item : items) {
      String s = f.fun(item);
      if (s == null || s.isEmpty()) continue;
      if (result.length() > 0) result.append(separator);
      result.append(s);
    }
    return result.toString();
  }

  @Contract(pure = true)
  public static <T> @NotNull String join(T @NotNull [] items, @NotNull Function<? super T, String> f, @NotNull String separator) {
    return join(java.util.Arrays.asList(items), f, separator);
  }
}
