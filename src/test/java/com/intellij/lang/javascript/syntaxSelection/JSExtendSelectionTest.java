/*
 * Checks the extend-selection steps that Host.run prints in its "select" mode for JavaScript and
 * JSX snippets. A helper writes each snippet to a fresh temporary file, runs the command with the
 * caret offset and returns the output. Each output line reads "n: start-end 'text'", where end is
 * exclusive and line breaks show as \n. The tests compare only the leading steps, using
 * startsWith.
 */
package com.intellij.lang.javascript.syntaxSelection;

import com.intellij.idea.Host;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The start steps through extend selection with the registered selectioners.
 */
class JSExtendSelectionTest {
  @TempDir
  Path dir;
  private int myCount;

  private String select(String name, String text, int offset) throws Exception {
    // The counter prefix, as in 1a.jsx and 2a.jsx, gives each call a distinct file name while
    // keeping the extension that picks the language.
    Path file = Files.writeString(dir.resolve(++myCount + name), text);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    assertEquals(0, Host.run(new String[]{"select", file.toString(), String.valueOf(offset)}, new PrintStream(out, true, StandardCharsets.UTF_8)));
    return out.toString(StandardCharsets.UTF_8);
  }

  @Test
  void stringArgumentsAndCall() throws Exception {
    // Offset 18 is the q inside the string literal. The expected steps grow from the word to the
    // string content, then the quoted literal, the arguments without and then with parentheses,
    // the call, and finally the whole + expression.
    String steps = select("a.js", "const s = a.b(x, \"q r\") + `t${u}v`;\n", 18);
    assertTrue(steps.startsWith("""
      1: 18-19 'q'
      2: 18-21 'q r'
      3: 17-22 '"q r"'
      4: 14-22 'x, "q r"'
      5: 13-23 '(x, "q r")'
      6: 10-23 'a.b(x, "q r")'
      7: 10-34 'a.b(x, "q r") + `t${u}v`'
      """), steps);
  }

  /** A word inside a comment extends to the comment, then to the comment with the declaration below it. */
  @Test
  void commentWithTheCodeBelow() throws Exception {
    String steps = select("c.js", "// the default size\nconst size = 10;\n", 7);
    assertTrue(steps.startsWith("1: 7-14 'default'\n2: 0-19 '// the default size'\n3: 0-20 '// the default size\\n'\n" +
                                "4: 0-36 '// the default size\\nconst size = 10;'\n"), steps);
  }

  @Test
  void jsxClassNameAndScript() throws Exception {
    String text = "const el = <div className=\"a b\">\n  {x}\n</div>;\n";
    // Offset 27 is the a in the className value, and offset 36 is the x inside {x}. For the x, the
    // third step takes the whole line, with its two-space indent and its line break.
    assertTrue(select("a.jsx", text, 27).startsWith("1: 27-28 'a'\n2: 27-30 'a b'\n3: 26-31 '\"a b\"'\n"));
    assertTrue(select("a.jsx", text, 36).startsWith("1: 36-37 'x'\n2: 35-38 '{x}'\n3: 33-39 '  {x}\\n'\n"));
  }
}
