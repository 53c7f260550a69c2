/*
 * Checks the comma-flip action end to end: flip writes the text to a new .js file, runs the
 * flipcomma command of Host.run at a character offset, requires exit code 0 and returns the
 * printed result, either the flipped text or "nothing to flip".
 */
package com.intellij.lang.javascript.intentions;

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
 * The start flips the elements around a comma through the registered flipper.
 */
class JSCommaFlipperTest {
  @TempDir
  Path dir;
  /**
   * Numbers the files written by flip, so repeated calls in one test never overwrite an earlier
   * file.
   */
  private int myCount;

  private String flip(String text, int offset) throws Exception {
    Path file = Files.writeString(dir.resolve("a" + ++myCount + ".js"), text);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    assertEquals(0, Host.run(new String[]{"flipcomma", file.toString(), String.valueOf(offset)}, new PrintStream(out, true, StandardCharsets.UTF_8)));
    return out.toString(StandardCharsets.UTF_8);
  }

  @Test
  void flipKeepsArrayHolesAndRestLast() throws Exception {
    // Offset 10 is the comma in `[1, 2]` (`[` is 8, `1` is 9), so its two neighbours swap.
    assertEquals("let a = [2, 1];\n", flip("let a = [1, 2];\n", 10));
    assertEquals("let a = [, 1, 3];\n", flip("let a = [1, , 3];\n", 10));
    // Offset 6 is the comma before the rest element, which must stay last, so nothing is flipped.
    assertEquals("nothing to flip\n", flip("let [p, ...q] = r;\n", 6));
  }

  /** A comma before the closing bracket has no element after it. */
  @Test
  void trailingCommaHasNothingToFlip() throws Exception {
    assertEquals("nothing to flip\n", flip("const trailing = [one, two,];\n", 26));
    // Offset 35 is the comma after `8080`, the last property before `}`.
    assertEquals("nothing to flip\n", flip("const o = {\n  host: 1,\n  port: 8080,\n};\n", 35));
  }
}
