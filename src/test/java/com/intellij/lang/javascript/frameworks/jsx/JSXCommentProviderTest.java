package com.intellij.lang.javascript.frameworks.jsx;

import com.intellij.idea.Host;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The start comments a line of a JSX file with the commenter the registered provider picks: a block inside a tag's
 * body, a line comment in script.
 */
class JSXCommentProviderTest {
  @TempDir
  Path dir;
  private int myCount;

  /**
   * line is 1-based: 1 is the first line of text.
   */
  private String comment(String text, int line) throws Exception {
    Path file = Files.writeString(dir.resolve("a" + ++myCount + ".jsx"), text);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    assertEquals(0, Host.run(new String[]{"comment", file.toString(), String.valueOf(line)}, new PrintStream(out, true, StandardCharsets.UTF_8)));
    return out.toString(StandardCharsets.UTF_8);
  }

  @Test
  void commentAndUncomment() throws Exception {
    String text = "const el = <div>\n  <span/>\n  {/*<b/>*/}\n</div>;\n";
    assertEquals("// const el = <div>\n  <span/>\n  {/*<b/>*/}\n</div>;\n", comment(text, 1));
    assertEquals("const el = <div>\n  {/*<span/>*/}\n  {/*<b/>*/}\n</div>;\n", comment(text, 2));
    assertEquals("const el = <div>\n  <span/>\n  <b/>\n</div>;\n", comment(text, 3));
  }
}
