package com.intellij.lang.javascript;

import com.intellij.json.psi.impl.JSStringLiteralEscaper;
import com.intellij.lang.javascript.psi.JSLiteralExpressionKind;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.polySymbols.utils.NameCaseUtils;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSStringUtil {
  public static final char SIMPLE_QUOTE = '\'';
  public static final char DOUBLE_QUOTE = '\"';
  public static final char BACK_QUOTE = '`';

  private static final Pattern EXT_UNICODE_CHAR = Pattern.compile("\\\\u\\{[0-9a-fA-F]+}");

  private JSStringUtil() {}

  public static boolean isSingleQuoteStringLiteral(PsiElement expression) {
    String value = expression.getText();
    return value != null && value.charAt(0) == SIMPLE_QUOTE && value.charAt(value.length() -1) == SIMPLE_QUOTE;
  }

  public static boolean isDoubleQuoteStringLiteral(PsiElement expression) {
    String value = expression.getText();
    return isDoubleQuotedString(value);
  }

  public static boolean isDoubleQuotedString(@Nullable String value) {
    return value != null && !value.isEmpty() && value.charAt(0) == DOUBLE_QUOTE && value.charAt(value.length()-1) == DOUBLE_QUOTE;
  }

  @NotNull
  public static String changeQuotes(String jsStringLiteral) {
    final char oldQuote, newQuote;
    if (jsStringLiteral.startsWith("'")) {
      oldQuote = SIMPLE_QUOTE;
      newQuote = DOUBLE_QUOTE;
    } else if (jsStringLiteral.startsWith("\"")){
      oldQuote = DOUBLE_QUOTE;
      newQuote = SIMPLE_QUOTE;
    } else {
      return jsStringLiteral;
    }

    StringBuilder stringBuilder = changeQuotesInternal(jsStringLiteral, oldQuote, newQuote, 1,
                                                       jsStringLiteral.length() - 1);
    stringBuilder.setCharAt(0, newQuote);
    stringBuilder.setCharAt(stringBuilder.length() - 1, newQuote);
    return stringBuilder.toString();
  }

  @NotNull
  public static String changeQuotesInLiteralValue(String value, char oldQuote, char newQuote) {
    return changeQuotesInternal(value, oldQuote, newQuote,
                                0, value.length()).toString();
  }

  @NotNull
  private static StringBuilder changeQuotesInternal(String source, char oldQuote, char newQuote, int startIndex, int endIndex){
    StringBuilder buffer = new StringBuilder(source);
    boolean screened = false;
    int bufferIndex = startIndex;
    for (int i=startIndex; i<endIndex; i++) {
      char c = source.charAt(i);
      if (screened) {
        if (c == oldQuote) {
          buffer.deleteCharAt(bufferIndex-1);
        } else {
          bufferIndex++;
        }
        screened = false;
      } else {
        if (c == '\\') {
          screened = true;
        }
        else if (c == newQuote) {
          buffer.insert(bufferIndex++, '\\');
        }
        bufferIndex++;
      }
    }
    return buffer;
  }

  @NotNull
  public static String unescapeSimpleStringChars(@NotNull String chars) {
    int index = 0;
    StringBuilder outChars = new StringBuilder(chars.length());
    while (index < chars.length()) {
      char c = chars.charAt(index++);
      switch (c) {
        case '\\':
          if (index >= chars.length()) {
            // a trailing backslash is dropped
            index = chars.length();
            continue;
          } else {
            c = chars.charAt(index++);
            switch (c) {
              case '\'':
                c = '\'';
                break;
              case '"':
                c = '"';
                break;
              case '/' :
                c = '/';
                break;
              case 'u':
              case 'x':
                outChars.append('\\').append(c);
                continue;
              case '\\':
                c = '\\';
                break;
              case 't':
                c = '\t';
                break;
              case 'b':
                c = '\b';
                break;
              case 'r':
                c = '\r';
                break;
              case 'n':
              case '\n':
                c = '\n';
                break;
              case 'f':
                c = '\f';
                break;
              default:
                if ('0' <= c && c <= '9'){
                  outChars.append('\\').append(c);
                  continue;
                }
            }
          }
          break;
      }

      outChars.append(c);
    }
    return outChars.toString();
  }

  public static String escapeTemplateStringChars(@NotNull String source, final boolean escapeSlash, final boolean escapeWhitespace, final boolean escapeDollar, @NotNull final PsiElement context) {
    StringBuilder result = new StringBuilder();
    int index = 0;
    while (index < source.length()) {
      final char ch = source.charAt(index);
      if (ch == '$' && index < source.length() - 1 && source.charAt(index + 1) == '{' && (index == 0 || source.charAt(index-1) != '\\')) {
        if (escapeDollar) {
          result.append("\\${");
          index += 2;
        }
        else {
          int end = findTemplateArgumentEnd(source, index + 2, context);
          result.append(source, index, end);
          index = end;
        }
      }
      else {
        escapeSingleChar(source, BACK_QUOTE, escapeSlash, false, escapeWhitespace, false, result, index);
        index++;
      }
    }
    return result.toString();
  }

  private static int findTemplateArgumentEnd(@NotNull String source, int startIndex, @NotNull PsiElement context) {
    DialectOptionHolder dialect = ObjectUtils.coalesce(DialectDetector.dialectOfElement(context), JavaScriptSupportLoader.ECMA_SCRIPT_6.getOptionHolder());
    final Lexer lexer = new JSFlexAdapter(dialect);
    lexer.start(source, startIndex, source.length());
    int depth = 0;
    while (lexer.getTokenType() != null) {
      if (lexer.getTokenType() == JSTokenTypes.DOLLAR) {
        lexer.advance();
        if (lexer.getTokenType() == JSTokenTypes.LBRACE) {
          depth++;
        }
      }
      else if (lexer.getTokenType() == JSTokenTypes.LBRACE) {
        depth++;
      }
      else if (lexer.getTokenType() == JSTokenTypes.RBRACE) {
        if (--depth == -1) {
          return lexer.getTokenEnd();
        }
      }
      lexer.advance();
    }
    return source.length();
  }

  public static void escapeSimpleStringChars(@NotNull String str, char quote, final boolean escapeNewlines,
                                             final boolean escapeWhitespace,
                                             final boolean escapeTemplateStringArg,
                                             @NotNull StringBuilder buffer) {
    for (int idx = 0; idx < str.length(); ++idx) {
      escapeSingleChar(str, quote, true, escapeNewlines, escapeWhitespace, escapeTemplateStringArg, buffer, idx);
    }
  }

  private static void escapeSingleChar(@NotNull String str, char quote, boolean escapeSlash, final boolean escapeNewlines,
                                       final boolean escapeWhitespace,
                                       final boolean escapeTemplateStringArg,
                                       @NotNull StringBuilder buffer,
                                       int idx) {
    final char ch = str.charAt(idx);
    final char previous= idx > 0 ? str.charAt(idx - 1) : '\0';
    if (escapeSlash && ch == '\\') {
      final char next = idx < str.length() - 1 ? str.charAt(idx + 1) : ('\0');
      final char afterNext = idx < str.length() - 2 ? str.charAt(idx + 2) : ('\0');
      if ((next == 'u' || next == 'x') && StringUtil.isHexDigit(afterNext)) {
        buffer.append('\\');
      } else {
        buffer.append("\\\\");
      }
    }
    else if (ch == quote) {
      if (previous != '\\') buffer.append("\\");
      buffer.append(ch);
    }
    else if (escapeTemplateStringArg && ch == '{') {
      if (previous == '$') {
        buffer.append("\\").append(ch);
      }
      else {
        buffer.append(ch);
      }
    }
    else if (escapeWhitespace && ch == '\b') {
      buffer.append("\\b");
    }
    else if (escapeWhitespace && ch == '\t') {
      buffer.append("\\t");
    }
    else if (escapeWhitespace && ch == '\f') {
      buffer.append("\\f");
    }
    else if (escapeWhitespace && ch == '\r') {
      buffer.append("\\r");
    }
    else if ((escapeNewlines && ch == '\n')) {
      buffer.append("\\n");
    }
    else {
      buffer.append(ch);
    }
  }

  @Contract(pure = true)
  @NotNull
  public static String unquoteAndUnescapeString(@NotNull String s) {
    return unquoteString(s, true);
  }

  @Contract(pure = true)
  @NotNull
  private static String unquoteString(@NotNull String s, boolean unescape) {
    if (StringUtil.isQuotedString(s)) {
      String unquotedString = s.substring(1, s.length() - 1);
      return unescape ? unescapeStringLiteralValue(unquotedString) : unquotedString;
    }
    return unescape ? replaceUnicodeEscapeSequences(s) : s;
  }

  @Contract(pure = true)
  @NotNull
  public static String unquoteAndUnescapeStringLiteralValue(@NotNull String quotedString) {
    return unquoteAndUnescapeStringLiteralValue(quotedString, true);
  }

  public static boolean isStartedWithQuote(@Nullable CharSequence text) {
    return StringUtil.startsWithChar(text, '"') || StringUtil.startsWithChar(text, '\'');
  }

  public static boolean isStartedWithQuoteOrBackquote(@Nullable CharSequence text) {
    return isStartedWithQuote(text) || StringUtil.startsWithChar(text, '`');
  }

  public static String replaceUnicodeEscapeSequences(@NotNull String text) {
    if (!text.contains("\\u")) {
      return text;
    }

    text = StringUtil.replaceUnicodeEscapeSequences(text);

    Matcher matcher = EXT_UNICODE_CHAR.matcher(text);
    int lastEnd = 0;

    final StringBuilder sb = new StringBuilder(text.length());
    while (matcher.find()) {
      sb.append(text, lastEnd, matcher.start());
      final String item = matcher.group().substring(3);
      final String code = item.substring(0, item.length() -1);
      try {
        char c = (char)Integer.parseInt(code, 16);
        sb.append(c);
        lastEnd = matcher.end();
      }
      catch (NumberFormatException ex) {
        return text;
      }
    }
    sb.append(text.substring(lastEnd));
    return sb.toString();
  }

  @Contract(pure = true)
  @NotNull
  public static String unquoteStringLiteralValue(@NotNull String quotedString) {
    return unquoteAndUnescapeStringLiteralValue(quotedString, false);
  }

  @Contract(pure = true)
  @NotNull
  private static String unquoteAndUnescapeStringLiteralValue(@NotNull String quotedString, boolean unescape) {
    if (!StringUtil.isQuotedString(quotedString) && !quotedString.isEmpty()) {
      final char firstChar = quotedString.charAt(0);
      if (firstChar == '\"' || firstChar == '\'') {
        String unquotedString = quotedString.substring(1);
        return unescape ? unescapeStringLiteralValue(unquotedString) : unquotedString;
      }
    }
    return unquoteString(quotedString, unescape);
  }

  @Contract(pure = true)
  @NotNull
  public static String unescapeStringLiteralValue(@NotNull String value) {
    String unescaped = unescapeSimpleStringChars(value);
    if (!StringUtil.containsChar(unescaped, '\\')) {
      return unescaped;
    }
    StringBuilder builder = new StringBuilder();
    JSStringLiteralEscaper.parseStringCharacters(value, builder, null, false, false);
    return builder.toString();
  }

  public static String unquoteWithoutUnescapingStringLiteralValue(String value) {
    int length = value.length();
    if (length < 2) return value;

    char firstChar = value.charAt(0);
    if (firstChar != '\'' && firstChar != '"' && firstChar != '`') return value;
    if (firstChar != value.charAt(length-1)) return value;

    return value.substring(1, length-1);
  }

  @Contract(pure = true)
  @NotNull
  public static TextRange getStringLiteralOrTemplateUnquotedRange(@NotNull String quotedString) {
    if (!quotedString.isEmpty()) {
      char firstChar = quotedString.charAt(0);
      if (firstChar == '\'' || firstChar == '"' || firstChar == '`') {
        if (quotedString.length() > 1 && firstChar == quotedString.charAt(quotedString.length() - 1)) {
          return new TextRange(1, quotedString.length() - 1);
        }
        return new TextRange(1, quotedString.length());
      }
    }

    return TextRange.allOf(quotedString);
  }

  @Nullable
  public static Double parseNumericValue(@NotNull String value) {
    return parseNumericValue(value, 0, false);
  }

  @NotNull
  public static String wrapQualifiedNameComponent(@NotNull String name) {
    final StringBuilder builder = new StringBuilder(name.length() + 2);
    appendWrappedQualifiedNameComponent(builder, name);
    return builder.toString();
  }

  public static void appendWrappedQualifiedNameComponent(@NotNull StringBuilder builder, @NotNull String name) {
    boolean hasUnquotedDot = false;
    char quote = '\u0000';
    boolean isEscaped = false;

    for (int i = 0; i < name.length(); i++) {
      if (isEscaped) {
        isEscaped = false;
        continue;
      }
      final char c = name.charAt(i);
      if (quote == '\u0000') {
        if ((c == '"' || c == '\'') && (i == 0 || name.charAt(i - 1) != '\\')) {
          quote = c;
        }
        else if (c == '.') {
          hasUnquotedDot = true;
          break;
        }
      }
      else {
        if (c == '\\') {
          isEscaped = true;
        }
        else if ((c == '"' || c == '\'') && quote == c) {
          quote = '\u0000';
        }
      }
    }

    if (hasUnquotedDot || quote != '\u0000') {
      builder.append('"');

      for (int i = 0; i < name.length(); i++) {
        final char ch = name.charAt(i);
        if (ch == '\\' || ch == '"') {
          builder.append('\\');
        }
        builder.append(ch);
      }

      builder.append('"');
    } else {
      builder.append(name);
    }
  }

  @NotNull
  public static String unwrapQualifiedNameComponent(@NotNull String s) {
    if (s.length() >= 2 && s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"') {
      s = s.substring(1, s.length() - 1);
      s = StringUtil.unescapeChar(s, '"');
      s = StringUtil.unescapeChar(s, '\\');
    }
    return s;
  }

  @Nullable
  public static Double parseNumericValue(@NotNull String value, int startOffset, boolean allowPlus) {
    int offset = startOffset;
    int totalLength = value.length();
    if (totalLength == 0) return null;
    if (offset >= totalLength) return null;

    char sign = value.charAt(offset);
    boolean signed = sign == '-' || allowPlus && sign == '+';
    if (signed && ++offset >= totalLength) return null;

    char ch0 = value.charAt(offset);
    if (!Character.isDigit(ch0) && ch0 != '.') return null;

    char ch = ch0;
    StringBuilder builder = new StringBuilder();
    if (signed) {
      builder.append(sign);
    }

    if (ch == '0') {
      if (++offset >= totalLength) return 0.0;
      ch = value.charAt(offset);
      if (ch != '.') {
        int radix;
        switch (ch) {
          case '0':
          case '1':
          case '2':
          case '3':
          case '4':
          case '5':
          case '6':
          case '7':
            // legacy octal literal: the digit itself belongs to the number
            radix = 8;
            offset--;
            break;
          case 'B':
          case 'b':
            radix = 2;
            break;
          case 'O':
          case 'o':
            radix = 8;
            break;
          case 'X':
          case 'x':
            radix = 16;
            break;
          default:
            return 0.0;
        }
        offset++;
        double result = 0.0;
        while (offset < totalLength) {
          ch = value.charAt(offset++);
          if (ch == '_') continue;
          int digitValue = '0' <= ch && ch <= '9' ? ch - '0'
                           : 'a' <= ch && ch <= 'f' ? 10 + ch - 'a'
                           : 'A' <= ch && ch <= 'F' ? 10 + ch - 'A' : -1;
          if (digitValue < 0 || digitValue >= radix) break;
          result = result * radix + digitValue;
        }
        if (sign == '-') {
          result = -result;
        }
        return result;
      }
      builder.append("0");
    }

    if (ch == '.') {
      if (++offset < totalLength) {
        builder.append(ch);
        ch = value.charAt(offset);
      }
      else if (totalLength == 1) {
        return null;
      }
    }

    boolean hadDot = false;
    boolean hadExp = false;
    while (Character.isDigit(ch)) {
      offset++;
      builder.append(ch);
      if (offset >= totalLength) break;
      ch = value.charAt(offset);
      if (ch == '_') {
        if (++offset >= totalLength) break;
        ch = value.charAt(offset);
      }
      if (!hadDot && ch == '.') {
        offset++;
        builder.append(ch);
        if (offset >= totalLength) break;
        ch = value.charAt(offset);
        hadDot = true;
      }
      if (!hadExp && (ch == 'e' || ch == 'E')) {
        if (++offset >= totalLength) return parseDoubleSafely(builder);
        ch = value.charAt(offset);
        hadDot = true;
        hadExp = true;
        Character signChar = null;
        if (ch == '+' || ch == '-') {
          offset++;
          signChar = ch;
          if (offset >= totalLength) break;
          ch = value.charAt(offset);
        }
        if (!Character.isDigit(ch)) return parseDoubleSafely(builder);
        builder.append("e");
        if (signChar != null) {
          builder.append(signChar);
        }
      }
    }
    return parseDoubleSafely(builder);
  }

  @Nullable
  public static Double parseDoubleSafely(CharSequence doubleStr) {
    String s = doubleStr.toString();
    try {
      return Double.parseDouble(s);
    }
    catch (NumberFormatException e) {
      return null;
    }
  }

  public static boolean isNumericValueStart(@NotNull String value, boolean allowPlus) {
    return isNumericValueStart(value, allowPlus, 0);
  }

  public static boolean isNumericValueStart(@NotNull String value, boolean allowPlus, final int offset) {
    int length = value.length();
    if (length <= offset) return false;

    int shift = offset;
    char ch0 = value.charAt(shift);
    if (ch0 == '-' || allowPlus && ch0 == '+') {
      if (length < shift + 2) return false;
      ch0 = value.charAt(shift + 1);
      shift++;
    }
    if (Character.isDigit(ch0)) return true;
    if (length <= shift + 1) return false;

    char ch1 = value.charAt(shift + 1);
    return ch0 == '.' && Character.isDigit(ch1);
  }

  public static final Map<Condition<String>, JSLiteralExpressionKind> NUMERIC_MATCHERS = new LinkedHashMap<>();

  static {
    NUMERIC_MATCHERS.put(s -> "0".equals(s), JSLiteralExpressionKind.DEC);
    NUMERIC_MATCHERS.put(s -> "0n".equals(s), JSLiteralExpressionKind.DEC_BIGINT);
    NUMERIC_MATCHERS.put(s -> numberMatchesByPrefix(s, "0x", "0X", true), JSLiteralExpressionKind.HEX);
    NUMERIC_MATCHERS.put(s -> numberMatchesByPrefix(s, "0b", "0B", false), JSLiteralExpressionKind.BIN);
    NUMERIC_MATCHERS.put(s -> numberMatchesByPrefix(s, "0o", "0O", false), JSLiteralExpressionKind.OCT);
    NUMERIC_MATCHERS.put(s -> s.length() > 1 && s.charAt(0) == '0' && s.charAt(1) != '.', JSLiteralExpressionKind.OBSOLETE_OCT);
    NUMERIC_MATCHERS.put(s -> !StringUtil.containsAnyChar(s, ".eE"), JSLiteralExpressionKind.DEC);
  }

  private static boolean numberMatchesByPrefix(String text, String prefix1, String prefix2, boolean allowE) {
    if (StringUtil.containsChar(text, '.') ||
        !allowE && (StringUtil.containsChar(text, 'e') || StringUtil.containsChar(text, 'E'))) return false;
    return StringUtil.startsWith(text, prefix1) || StringUtil.startsWith(text, prefix2);
  }

  public static String toPascalCase(String str) {
    return NameCaseUtils.toPascalCase(str);
  }

  public static String toPascalCase(String str, boolean preserveConsecutiveUppercase) {
    return NameCaseUtils.toPascalCase(str, preserveConsecutiveUppercase);
  }

  public static String toCamelCase(String str) {
    return NameCaseUtils.toCamelCase(str);
  }

  public static String toCamelCase(String str, boolean preserveConsecutiveUppercase) {
    return NameCaseUtils.toCamelCase(str, preserveConsecutiveUppercase);
  }

  public static String toKebabCase(String str) {
    return NameCaseUtils.toKebabCase(str);
  }

  public static String toKebabCase(String str,
                                   boolean noHyphenBeforeDigit,
                                   boolean noHyphenBetweenDigitAndLowercase,
                                   boolean splitConsecutiveUppercase) {
    return NameCaseUtils.toKebabCase(str, noHyphenBeforeDigit, noHyphenBetweenDigitAndLowercase, splitConsecutiveUppercase);
  }

  public static String toSnakeCase(String str) {
    return NameCaseUtils.toSnakeCase(str);
  }

  public static String toSnakeCase(String str,
                                   boolean noUnderscoreBeforeDigit,
                                   boolean noUnderscoreBetweenDigitAndLowercase,
                                   boolean splitConsecutiveUppercase) {
    return NameCaseUtils.toSnakeCase(str, noUnderscoreBeforeDigit, noUnderscoreBetweenDigitAndLowercase, splitConsecutiveUppercase);
  }
}
