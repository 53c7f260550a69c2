package com.intellij.lang.typescript.tsconfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the JSON of tsconfig.json files, which may hold comments and trailing commas, into maps, lists, strings,
 * numbers and booleans. A malformed text gives what was read before the fault.
 */
public final class TypeScriptConfigJsonReader {
  private final @NotNull String myText;
  private int myPos;
  private boolean myHasErrors;

  private TypeScriptConfigJsonReader(@NotNull String text) {
    myText = text;
  }

  /**
   * The top-level object of the text; also whether the text had errors.
   */
  public static @NotNull Map<String, Object> read(@NotNull String text, boolean @NotNull [] hasErrors) {
    TypeScriptConfigJsonReader reader = new TypeScriptConfigJsonReader(text);
    Object value = reader.readValue();
    reader.skipSpaces();
    // hasErrors needs at least one slot. Text left after the value, as in "{} x", counts as an
    // error. So does a top value that is no object, as in "[1]", which also yields an empty map.
    hasErrors[0] = reader.myHasErrors || reader.myPos < text.length() || !(value instanceof Map);
    //noinspection unchecked
    return value instanceof Map ? (Map<String, Object>)value : new LinkedHashMap<>();
  }

  private @Nullable Object readValue() {
    skipSpaces();
    if (myPos >= myText.length()) return error();
    char c = myText.charAt(myPos);
    if (c == '{') return readObject();
    if (c == '[') return readArray();
    if (c == '"' || c == '\'') return readString();
    int start = myPos;
    while (myPos < myText.length() && "{}[],: \t\r\n/".indexOf(myText.charAt(myPos)) < 0) myPos++;
    String word = myText.substring(start, myPos);
    switch (word) {
      case "true": return Boolean.TRUE;
      case "false": return Boolean.FALSE;
      case "null": return null;
      default:
        try {
          // Numbers come back as Double, so 2 reads as 2.0. Any other word fails here and ends in
          // error(). That includes the empty word left when a delimiter such as '}' stands where a
          // value belongs.
          return Double.parseDouble(word);
        }
        catch (NumberFormatException e) {
          return error();
        }
    }
  }

  private @NotNull Map<String, Object> readObject() {
    Map<String, Object> result = new LinkedHashMap<>();
    myPos++;
    while (true) {
      skipSpaces();
      if (myPos >= myText.length()) {
        error();
        return result;
      }
      char c = myText.charAt(myPos);
      if (c == '}') {
        myPos++;
        return result;
      }
      // Commas are skipped wherever they appear, so trailing or doubled commas pass: {"a": 1,,}
      // gives {a=1.0}.
      if (c == ',') {
        myPos++;
        continue;
      }
      if (c != '"' && c != '\'') {
        error();
        return result;
      }
      String key = readString();
      skipSpaces();
      if (myPos >= myText.length() || myText.charAt(myPos) != ':') {
        error();
        return result;
      }
      myPos++;
      result.put(key, readValue());
      if (myHasErrors) return result;
    }
  }

  private @NotNull List<Object> readArray() {
    List<Object> result = new ArrayList<>();
    myPos++;
    while (true) {
      skipSpaces();
      if (myPos >= myText.length()) {
        error();
        return result;
      }
      char c = myText.charAt(myPos);
      if (c == ']') {
        myPos++;
        return result;
      }
      if (c == ',') {
        myPos++;
        continue;
      }
      result.add(readValue());
      if (myHasErrors) return result;
    }
  }

  private @NotNull String readString() {
    // myPos must stand on the opening quote. Either quote kind may open a string, and only the
    // same kind closes it.
    char quote = myText.charAt(myPos++);
    StringBuilder result = new StringBuilder();
    while (myPos < myText.length()) {
      char c = myText.charAt(myPos++);
      if (c == quote) return result.toString();
      if (c == '\\' && myPos < myText.length()) {
        char e = myText.charAt(myPos++);
        switch (e) {
          case 'n' -> result.append('\n');
          case 't' -> result.append('\t');
          case 'r' -> result.append('\r');
          case 'b' -> result.append('\b');
          case 'f' -> result.append('\f');
          case 'u' -> {
            // With fewer than four characters left, the u is dropped. Bad hex digits mark an
            // error, but the four characters are still skipped.
            if (myPos + 4 <= myText.length()) {
              try {
                result.append((char)Integer.parseInt(myText.substring(myPos, myPos + 4), 16));
              }
              catch (NumberFormatException ex) {
                error();
              }
              myPos += 4;
            }
          }
          // Any other escaped character stands for itself, so \" gives a quote and \\ a backslash.
          default -> result.append(e);
        }
      }
      else {
        result.append(c);
      }
    }
    error();
    return result.toString();
  }

  private void skipSpaces() {
    while (myPos < myText.length()) {
      char c = myText.charAt(myPos);
      if (Character.isWhitespace(c)) {
        myPos++;
      }
      else if (myText.startsWith("//", myPos)) {
        int end = myText.indexOf('\n', myPos);
        myPos = end < 0 ? myText.length() : end + 1;
      }
      else if (myText.startsWith("/*", myPos)) {
        int end = myText.indexOf("*/", myPos + 2);
        // An unclosed block comment, like a final line comment, consumes the rest of the text
        // without error.
        myPos = end < 0 ? myText.length() : end + 2;
      }
      else {
        return;
      }
    }
  }

  private @Nullable Object error() {
    myHasErrors = true;
    return null;
  }
}
