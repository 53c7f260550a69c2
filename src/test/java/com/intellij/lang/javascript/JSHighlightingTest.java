/*
 * Runs the highlight command of Host on temp files and checks the token type, text and style keys
 * it prints for each token, for JavaScript and for TypeScript. The helper highlight writes the
 * file, runs the command, and strips each line's leading field and the whitespace tokens, so the
 * expected lists compare as they stand.
 */
package com.intellij.lang.javascript;

import com.intellij.idea.Host;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The start lexes a file with the highlighter registered for its language and gives each token its text styles.
 */
class JSHighlightingTest {
  /**
   * JUnit gives each test a fresh directory, so file names can repeat across tests.
   */
  @TempDir
  Path dir;

  @Test
  void javaScriptAndTypeScript() throws Exception {
    // Each construct tests a lexer choice. The / inside [ ] does not end the regex, and the /
    // after the identifier x lexes as DIV. One template nests inside another's ${ }, and <b ...>
    // lexes as JSX.
    List<String> js = highlight("app.js", """
      /** @param {string} x */
      const r = /a[/]b/g, h = x / 2, s = `t${a + `inner`}`, e = <b id="i">{s}</b>;
      """);
    // An entry ends in a space when the token has no style key, as for identifiers.
    assertEquals(List.of(
      "DOC_COMMENT_START '/**' JS.DOC_COMMENT", "DOC_TAG_NAME '@param' JS.DOC_COMMENT, JS.DOC_TAG",
      "DOC_COMMENT_DATA '{string}' JS.DOC_COMMENT", "DOC_COMMENT_DATA 'x' JS.DOC_COMMENT", "DOC_COMMENT_END '*/' JS.DOC_COMMENT",
      "CONST_KEYWORD 'const' JS.KEYWORD", "IDENTIFIER 'r' ", "EQ '=' JS.OPERATION_SIGN", "REGEXP_LITERAL '/a[/]b/g' JS.REGEXP",
      "COMMA ',' JS.COMMA", "IDENTIFIER 'h' ", "EQ '=' JS.OPERATION_SIGN", "IDENTIFIER 'x' ", "DIV '/' JS.OPERATION_SIGN",
      "NUMERIC_LITERAL '2' JS.NUMBER", "COMMA ',' JS.COMMA", "IDENTIFIER 's' ", "EQ '=' JS.OPERATION_SIGN",
      "BACKQUOTE '`' JS.STRING", "STRING_TEMPLATE_PART 't' JS.STRING", "DOLLAR '$' ", "LBRACE '{' JS.BRACES", "IDENTIFIER 'a' ",
      "PLUS '+' JS.OPERATION_SIGN", "BACKQUOTE '`' JS.STRING", "STRING_TEMPLATE_PART 'inner' JS.STRING", "BACKQUOTE '`' JS.STRING",
      "RBRACE '}' JS.BRACES", "BACKQUOTE '`' JS.STRING", "COMMA ',' JS.COMMA", "IDENTIFIER 'e' ", "EQ '=' JS.OPERATION_SIGN",
      "XML_START_TAG_START '<' JS.XML_TAG", "XML_NAME 'b' JS.XML_TAG", "XML_NAME 'id' JS.XML_TAG", "XML_EQ '=' ",
      "XML_ATTRIBUTE_VALUE_START_DELIMITER '\"' JS.STRING", "XML_ATTRIBUTE_VALUE_TOKEN 'i' JS.STRING",
      "XML_ATTRIBUTE_VALUE_END_DELIMITER '\"' JS.STRING", "XML_TAG_END '>' JS.XML_TAG", "XML_LBRACE '{' JS.BRACES",
      "IDENTIFIER 's' ", "XML_RBRACE '}' JS.BRACES", "XML_END_TAG_START '</' JS.XML_TAG", "XML_NAME 'b' JS.XML_TAG",
      "XML_TAG_END '>' JS.XML_TAG", "SEMICOLON ';' JS.SEMICOLON"), js);

    // Generic brackets come out as LT and GT, #f as one private identifier, and 10n as one numeric
    // literal.
    List<String> ts = highlight("box.ts", "class Box<T> { readonly #f: Map<string, T[]> = 10n; }");
    assertEquals(List.of(
      "CLASS_KEYWORD 'class' JS.KEYWORD", "IDENTIFIER 'Box' ", "LT '<' JS.OPERATION_SIGN", "IDENTIFIER 'T' ",
      "GT '>' JS.OPERATION_SIGN", "LBRACE '{' JS.BRACES", "READONLY_KEYWORD 'readonly' JS.KEYWORD", "PRIVATE_IDENTIFIER '#f' ",
      "COLON ':' JS.OPERATION_SIGN", "IDENTIFIER 'Map' ", "LT '<' JS.OPERATION_SIGN", "STRING_KEYWORD 'string' JS.KEYWORD",
      "COMMA ',' JS.COMMA", "IDENTIFIER 'T' ", "LBRACKET '[' JS.BRACKETS", "RBRACKET ']' JS.BRACKETS", "GT '>' JS.OPERATION_SIGN",
      "EQ '=' JS.OPERATION_SIGN", "NUMERIC_LITERAL '10n' JS.NUMBER", "SEMICOLON ';' JS.SEMICOLON", "RBRACE '}' JS.BRACES"), ts);
  }

  /** The tokens the start prints, without offsets and whitespace. */
  private List<String> highlight(String name, String text) throws Exception {
    Path file = Files.writeString(dir.resolve(name), text);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The stream writes UTF-8, the same charset used to read out back.
    assertEquals(0, Host.run(new String[]{"highlight", file.toString()}, new PrintStream(out, true, StandardCharsets.UTF_8)));
    // Each printed line is cut after its first space, dropping the field before the token type.
    return out.toString(StandardCharsets.UTF_8).lines()
      .map(line -> line.substring(line.indexOf(' ') + 1))
      .filter(line -> !line.startsWith("WHITE_SPACE ") && !line.startsWith("TAG_WHITE_SPACE "))
      .toList();
  }
}
