/*
 * Runs the host's doc command on a file and offset and compares the printed documentation exactly.
 * The name overload turns a function name into an offset and passes it to the offset overload,
 * which calls Host.run, asserts exit code 0 and returns the UTF-8 output. In the first test every
 * result ends with a url line, next to a package.json. The second test covers assignments and
 * names imported from another TypeScript file, and its results have no url line.
 */
package com.intellij.lang.javascript.documentation;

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
 * The start prints the documentation that the registered provider builds from a doc comment and a block of line comments
 * (plain builder), from a Dojo comment in the body (Dojo builder), with the library page of a package the bundle knows.
 */
class DojoCommentBuilderTest {
  @TempDir
  Path dir;

  /**
   * "function " is 9 characters, so the offset lands on the first character of the name. A name
   * that does not occur makes indexOf return -1, which gives offset 8.
   */
  private String doc(Path file, String name) throws Exception {
    return doc(file, Files.readString(file).indexOf("function " + name) + 9);
  }

  private String doc(Path file, int offset) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    assertEquals(0, Host.run(new String[]{"doc", file.toString(), String.valueOf(offset)}, new PrintStream(out, true, StandardCharsets.UTF_8)));
    return out.toString(StandardCharsets.UTF_8);
  }

  @Test
  void documentationFromComments() throws Exception {
    Files.writeString(dir.resolve("package.json"), "{\"name\": \"jquery\", \"version\": \"3.7.1\"}");
    Path file = Files.writeString(dir.resolve("a.js"), """
      /**
       * Sums two numbers.
       * @param {number} a first
       */
      function sum(a, b) { return a + b; }

      // Says hello.
      // Twice.
      function hello() {}

      function dojo(a) {
        // summary:
        //   Does the dojo thing.
        // a: String
        //   - the input
        //
        //   More.
      }
      """);
    // Traced: the doc comment takes 56 characters, so "function sum" starts at 56 and the offset
    // is 65. The element range 0-92 still starts at the comment.
    assertEquals("element: FUNCTION_DECLARATION 'sum' 0-92\nSums two numbers.\n@param {number} a first\nurl: https://api.jquery.com/sum\n",
                 doc(file, "sum"));
    // The range 119-138 starts at the function, after the two line comments, yet their text is the
    // documentation.
    assertEquals("element: FUNCTION_DECLARATION 'hello' 119-138\nSays hello.\nTwice.\nurl: https://api.jquery.com/hello\n",
                 doc(file, "hello"));
    // The Dojo block turns summary into the opening text after an empty line, and "a: String" into
    // a @param tag. The next line becomes "\- the input", and the text after the empty comment
    // line goes under @description.
    assertEquals("element: FUNCTION_DECLARATION 'dojo' 140-254\n\nDoes the dojo thing.\n@param a {String}\n\\- the input\n@description \nMore.\n" +
                 "url: https://api.jquery.com/dojo\n", doc(file, "dojo"));
  }

  @Test
  void documentationOfAssignmentsAndImportedNames() throws Exception {
    Path point = Files.writeString(dir.resolve("point.js"), """
      function Point(x) {
        /** Horizontal position. */
        this.x = x;
      }
      /**
       * Distance to the origin.
       * @returns {number}
       */
      Point.prototype.length = function () { return Math.abs(this.x); };
      """);
    // Offset 57 is the x of this.x at 52-58, and its documentation is the comment above the
    // assignment.
    assertEquals("element: DEFINITION_EXPRESSION 'x' 52-58\nHorizontal position.\n", doc(point, 57));
    assertEquals("element: DEFINITION_EXPRESSION 'length' 122-144\nDistance to the origin.\n@returns {number}\n", doc(point, 138));

    Files.writeString(dir.resolve("lib.ts"), """
      /**
       * Parses a value.
       * @param {string} x text
       */
      export function parse(x: string) { return Number(x); }
      /** Runs. */
      export default function run() {}
      """);
    Path main = Files.writeString(dir.resolve("main.ts"), "import run, { parse as p } from \"./lib\";\np(\"1\");\nrun();\n");
    // Offset 41 is the p of the call p("1"). The element is the alias at 23-24 in the import, and
    // the text is parse's comment in lib.ts.
    assertEquals("element: IMPORT_SPECIFIER_ALIAS 'p' 23-24\nParses a value.\n@param {string} x text\n", doc(main, 41));
    assertEquals("element: IMPORTED_BINDING 'run' 7-10\nRuns.\n", doc(main, 49));
  }
}
