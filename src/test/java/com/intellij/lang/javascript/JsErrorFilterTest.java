package com.intellij.lang.javascript;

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
 * The start shows each syntax error of a file through the registered error filters: those inside JSDoc are dropped.
 */
class JsErrorFilterTest {
  @TempDir
  Path dir;

  @Test
  void jsDocErrorsAreFiltered() throws Exception {
    Path file = Files.writeString(dir.resolve("a.js"), "/** @type {Array<} */\nvar x;\nx = 1 +;\n");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    assertEquals(0, Host.run(new String[]{"errors", file.toString()}, new PrintStream(out, true, StandardCharsets.UTF_8)));
    // Offsets count characters from the start of the file: 17 is the "}" where ">" was expected
    // inside the JSDoc, and 36 is the ";" after "+". A filtered error is still printed, but
    // marked.
    assertEquals("17-17 > expected (filtered)\n36-36 Expression expected\n", out.toString(StandardCharsets.UTF_8));
  }
}
