package com.intellij.lang.javascript.formatter;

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
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The start opens the code style page of a language through its registered provider over stored settings; the
 * page's tabs show them with a preview formatted by them, apply them back, the settings are saved, and the language's
 * synchronizer hands the changed custom options over.
 */
class JSCodeStylePageTest {
  @TempDir
  Path dir;

  @Test
  void pageShowsAndSavesTheSettings() throws Exception {
    // Keys name a language, its indent options or a custom settings class, then the option. Each
    // entry has a page line checked below.
    Path settings = Files.writeString(dir.resolve("style.properties"), """
      TypeScript.SPACE_AFTER_COMMA=false
      TypeScript.indent.INDENT_SIZE=3
      TypeScriptCodeStyleSettings.USE_DOUBLE_QUOTES=false
      TypeScriptCodeStyleSettings.ENFORCE_TRAILING_COMMA=WhenMultiline
      TypeScriptCodeStyleSettings.FIELD_PREFIX=m_
      TypeScriptCodeStyleSettings.IMPORT_SORT_MODULE_NAME=true
      """);
    String page = run("codestyle", "TypeScript", settings.toString());
    // Lines are matched with their leading newline and indentation, so a change of nesting on the
    // page fails them. Preview lines start with a bar.
    for (String line : List.of("\n    Indent: 3\n", "\n      [ ] Space after comma\n", "\n    Use single quotes\n", "\n    Trailing comma: Add when multiline\n",
                               "\n      Field prefix: m_\n", "\n    [x] Sort imports by module\n", "\n    |    function foo(x,y,z) {\n")) {
      assertTrue(page.contains(line), line + " in\n" + page);
    }
    // With --save, the settings the page applies back are printed line by line, ending with the
    // synchronizer's line.
    List<String> saved = run("codestyle", "TypeScript", settings.toString(), "--save").lines().toList();
    for (String line : List.of("TypeScript.SPACE_AFTER_COMMA=false", "TypeScript.indent.INDENT_SIZE=3",
                               "TypeScriptCodeStyleSettings.USE_DOUBLE_QUOTES=false",
                               "TypeScriptCodeStyleSettings.ENFORCE_TRAILING_COMMA=WhenMultiline",
                               "TypeScriptCodeStyleSettings.FIELD_PREFIX=m_", "TypeScriptCodeStyleSettings.IMPORT_SORT_MODULE_NAME=true")) {
      assertTrue(saved.contains(line), line);
    }
    // The settings file on disk is rewritten too, not only the printed copy.
    assertTrue(Files.readString(settings).contains("TypeScriptCodeStyleSettings.FIELD_PREFIX=m_"));
    // The last printed line must be the synchronizer handing over custom options that include the
    // changed field prefix.
    assertTrue(saved.get(saved.size() - 1).matches("synchronized TypeScript: \\{.*FIELD_PREFIX=m_.*}"), saved.get(saved.size() - 1));
  }

  /** The preview runs the post-format passes as a reformat does: forced braces show in it. */
  @Test
  void previewAddsForcedBraces() throws Exception {
    // Only the brace option is set, so the braces around return c in the checked preview block
    // come from it.
    Path settings = Files.writeString(dir.resolve("braces.properties"), "JavaScript.IF_BRACE_FORCE=3\n");
    String page = run("codestyle", "JavaScript", settings.toString());
    assertTrue(page.contains("\n    |         if (true) {\n    |             return c;\n    |         }\n"), page);
  }

  /** The class of the JavaScript sample parses with its implements list; the intersection of the TypeScript one is indented once. */
  @Test
  void previewSamplesParseAndIndentOnce() throws Exception {
    Path settings = Files.writeString(dir.resolve("calls.properties"), "JavaScript.SPACE_BEFORE_METHOD_CALL_PARENTHESES=true\n");
    String page = run("codestyle", "JavaScript", settings.toString());
    assertTrue(page.contains("\n    |     foo(@ParamDecoratorExt @Deprecated prop1,"), page);
    // No settings file is passed, so the TypeScript page opens on its defaults.
    page = run("codestyle", "TypeScript");
    assertTrue(page.contains("\n    |     type Foobar =\n    |         { foo: string }\n    |         & { bar: number }\n"), page);
  }

  private static String run(String... args) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    assertEquals(0, Host.run(args, new PrintStream(out, true, StandardCharsets.UTF_8)));
    return out.toString(StandardCharsets.UTF_8);
  }
}
