// Stand-in for the host platform: converts names between camelCase, PascalCase, kebab-case and snake_case.
package com.intellij.polySymbols.utils;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public final class NameCaseUtils {
  private NameCaseUtils() {
  }

  public static @NotNull String toPascalCase(@NotNull String str) {
    return toPascalCase(str, false);
  }

  /** "foo-bar_baz" and "fooBar" become "FooBarBaz" and "FooBar"; runs of capitals keep their case only when asked. */
  public static @NotNull String toPascalCase(@NotNull String str, boolean preserveConsecutiveUppercase) {
    StringBuilder builder = new StringBuilder();
    for (String word : words(str, false, false, false)) {
      builder.append(Character.toUpperCase(word.charAt(0)));
      String rest = word.substring(1);
      builder.append(preserveConsecutiveUppercase ? rest : rest.toLowerCase());
    }
    return builder.toString();
  }

  public static @NotNull String toCamelCase(@NotNull String str) {
    return toCamelCase(str, false);
  }

  public static @NotNull String toCamelCase(@NotNull String str, boolean preserveConsecutiveUppercase) {
    String pascal = toPascalCase(str, preserveConsecutiveUppercase);
    if (pascal.isEmpty()) return pascal;
    int upper = 1;
    if (preserveConsecutiveUppercase) {
      while (upper < pascal.length() && Character.isUpperCase(pascal.charAt(upper))
             && (upper + 1 == pascal.length() || Character.isUpperCase(pascal.charAt(upper + 1)))) upper++;
    }
    return pascal.substring(0, upper).toLowerCase() + pascal.substring(upper);
  }

  public static @NotNull String toKebabCase(@NotNull String str) {
    return toKebabCase(str, false, false, false);
  }

  public static @NotNull String toKebabCase(@NotNull String str, boolean noHyphenBeforeDigit, boolean noHyphenBetweenDigitAndLowercase,
                                            boolean splitConsecutiveUppercase) {
    return String.join("-", words(str, noHyphenBeforeDigit, noHyphenBetweenDigitAndLowercase, splitConsecutiveUppercase)).toLowerCase();
  }

  public static @NotNull String toSnakeCase(@NotNull String str) {
    return toSnakeCase(str, false, false, false);
  }

  public static @NotNull String toSnakeCase(@NotNull String str, boolean noUnderscoreBeforeDigit, boolean noUnderscoreBetweenDigitAndLowercase,
                                            boolean splitConsecutiveUppercase) {
    return String.join("_", words(str, noUnderscoreBeforeDigit, noUnderscoreBetweenDigitAndLowercase, splitConsecutiveUppercase)).toLowerCase();
  }

  /** The words of a name: split at '-', '_', '.', blanks and case changes (a run of capitals is one word before a lowercase letter). */
  private static List<String> words(String str, boolean noSplitBeforeDigit, boolean noSplitBetweenDigitAndLowercase, boolean splitConsecutiveUppercase) {
    List<String> words = new ArrayList<>();
    StringBuilder word = new StringBuilder();
    for (int i = 0; i < str.length(); i++) {
      char c = str.charAt(i);
      if (c == '-' || c == '_' || c == '.' || Character.isWhitespace(c)) {
        if (word.length() > 0) words.add(word.toString());
        word.setLength(0);
        continue;
      }
      if (word.length() > 0) {
        char prev = word.charAt(word.length() - 1);
        boolean next = i + 1 < str.length() && Character.isLowerCase(str.charAt(i + 1));
        boolean split = Character.isUpperCase(c) && (Character.isLowerCase(prev) || Character.isDigit(prev))
                        || Character.isUpperCase(c) && Character.isUpperCase(prev) && (splitConsecutiveUppercase || next)
                        || Character.isDigit(c) && Character.isLetter(prev) && !noSplitBeforeDigit
                        || Character.isLowerCase(c) && Character.isDigit(prev) && !noSplitBetweenDigitAndLowercase;
        if (split) {
          words.add(word.toString());
          word.setLength(0);
        }
      }
      word.append(c);
    }
    if (word.length() > 0) words.add(word.toString());
    return words;
  }
}
