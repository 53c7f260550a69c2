/*
 * Drives the host's join, strip, type and enter commands on small scripts and compares the edited
 * text, where <caret> marks the resulting caret. Each call writes a new file and builds the
 * command line as command, path, then the extra arguments. The type command follows the shared
 * JSEditorOptions instance, so tests that switch START_STRING_INTERPOLATION_ON_TYPING on switch it
 * off again in finally, keeping it false for other tests.
 */
package com.intellij.lang.javascript.editing;

import com.intellij.idea.Host;
import com.intellij.lang.javascript.editor.JSEditorOptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The start joins lines, types, presses Enter and strips trailing spaces through the registered editing handlers.
 */
class JSEditingTest {
  @TempDir
  Path dir;
  /**
   * Numbers the files of one test, so each run writes a1.js, a2.js and so on instead of
   * overwriting a file.
   */
  private int myCount;

  private String run(String command, String text, String... args) throws Exception {
    Path file = Files.writeString(dir.resolve("a" + ++myCount + ".js"), text);
    String[] commandLine = new String[args.length + 2];
    commandLine[0] = command;
    commandLine[1] = file.toString();
    System.arraycopy(args, 0, commandLine, 2, args.length);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    assertEquals(0, Host.run(commandLine, new PrintStream(out, true, StandardCharsets.UTF_8)));
    return out.toString(StandardCharsets.UTF_8);
  }

  @Test
  void editing() throws Exception {
    assertEquals("let g = () => <caret>1;\n", run("join", "let g = () => {\n  return 1;\n};\n", "1"));
    assertEquals("line 3: stripped\nline 1: kept\nlet t = `x   \ny`;\nlet a = 1;\n", run("strip", "let t = `x   \ny`;\nlet a = 1;   \n"));
    Host.load();
    JSEditorOptions options = JSEditorOptions.getInstance();
    // "let s = `" is 9 characters, so offset 10 lies between a and b. With the option off, typing
    // $ inserts just the character.
    assertEquals("let s = `a$<caret>b`;\n", run("type", "let s = `ab`;\n", "10", "$"));
    options.START_STRING_INTERPOLATION_ON_TYPING = true;
    try {
      // With the option on, ${} is inserted with the caret inside. The reported 12 is the caret
      // offset, just before the inserted closing brace.
      assertEquals("let s = `a${<caret>}b`;\ntab out of scope at 12\n", run("type", "let s = `ab`;\n", "10", "$"));
      // The range 10-11 selects b, so typing $ wraps it as ${b} and puts the caret after the
      // closing brace.
      assertEquals("let s = `a${b}<caret>`;\n", run("type", "let s = `ab`;\n", "10-11", "$"));
    }
    finally {
      options.START_STRING_INTERPOLATION_ON_TYPING = false;
    }
  }

  @Test
  void enterAfterUnmatchedBrace() throws Exception {
    // Offset 8 is just after the unclosed brace. The rest of the line moves into the new block at
    // four spaces, and a closing brace is added after it.
    assertEquals("if (a) {\n    <caret>foo();\n}\n", run("enter", "if (a) {foo();\n", "8"));
    // Only b moves into the block; ", c;" stays after the added closing brace.
    assertEquals("if (a) {\n    <caret>b\n}, c;\n", run("enter", "if (a) {b, c;\n", "8"));
    // Nothing follows the brace on its line, so the block stays empty and foo() remains outside
    // it.
    assertEquals("if (a) {\n    <caret>\n}\nfoo();\n", run("enter", "if (a) {\nfoo();\n", "8"));
    assertEquals("f({\n    <caret>\n});\n", run("enter", "f({);\n", "3"));
    // Indentation is relative to the two-space statement: the body goes to six spaces and the
    // closing brace to two.
    assertEquals("  if (a) {\n      <caret>b();\n  }\n", run("enter", "  if (a) {b();\n", "10"));
  }

  /** The editor options come from the settings file that type reads, as format reads the code style. */
  @Test
  void typeReadsTheEditorOptionsOfTheSettings() throws Exception {
    // The settings file is the fifth command-line argument. The finally block resets the shared
    // instance, because reading this file switches the option on.
    Path settings = Files.writeString(dir.resolve("editor.properties"), "JSEditorOptions.START_STRING_INTERPOLATION_ON_TYPING=true\n");
    try {
      assertEquals("const msg = `Hi ${<caret>} there`;\ntab out of scope at 18\n", run("type", "const msg = `Hi  there`;\n", "16", "$", settings.toString()));
    }
    finally {
      JSEditorOptions.getInstance().START_STRING_INTERPOLATION_ON_TYPING = false;
    }
  }

  @Test
  void joinUnwrapsOnlyABlockThatMayLoseItsBraces() throws Exception {
    // Unwrapping happens only for a single statement with no else.
    assertEquals("if (a) <caret>b();\n", run("join", "if (a) {\n  b();\n}\n", "1"));
    assertEquals("if (a) {<caret> b();\n} else c();\n", run("join", "if (a) {\n  b();\n} else c();\n", "1"));
    assertEquals("if (a) {<caret> b(); c();\n}\n", run("join", "if (a) {\n  b(); c();\n}\n", "1"));
    // Dropping these braces would make {a: 1} read as a block body, so the line is joined and the
    // braces are kept.
    assertEquals("let f = () => {<caret> return {a: 1};\n};\n", run("join", "let f = () => {\n  return {a: 1};\n};\n", "1"));
  }
}
