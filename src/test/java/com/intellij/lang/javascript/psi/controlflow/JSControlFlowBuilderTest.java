/*
 * Checks the control-flow graph and the flow-narrowed types that the flow command of Host.run
 * prints for an offset in a TypeScript or JavaScript file. flow turns a marker occurrence into
 * that offset and returns the output. Its instruction lines have the form "number(successors)
 * instruction", and successorsOf and number pull the two parts from the first line matching an
 * instruction. The output ends with "type at offset: 'name': type" for the reference at the
 * offset, and most tests assert only that last line.
 */
package com.intellij.lang.javascript.psi.controlflow;

import com.intellij.idea.Host;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The start prints the control flow that the registered provider builds and the type narrowed by it.
 */
class JSControlFlowBuilderTest {
  @TempDir
  Path dir;

  /** Runs `flow` at the n-th occurrence of the marker and returns the output. */
  private String flow(String name, String text, String marker, int occurrence) throws Exception {
    int offset = -1;
    // Each pass searches from one past the previous hit, so occurrence 0 gives the first match and
    // 1 the second, for example the `x;` in the else branch.
    for (int i = 0; i <= occurrence; i++) offset = text.indexOf(marker, offset + 1);
    Path file = Files.writeString(dir.resolve(name), text);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    assertEquals(0, Host.run(new String[]{"flow", file.toString(), String.valueOf(offset)}, new PrintStream(out, true, StandardCharsets.UTF_8)));
    return out.toString(StandardCharsets.UTF_8);
  }

  private static String successorsOf(String output, String instruction) {
    // The instruction text is quoted, so its dots and parentheses match literally. For a line like
    // "7(3,9) READ n", group 1 is "3,9"; an instruction without successors gives an empty string.
    Matcher matcher = Pattern.compile("\\d+\\(([\\d,]*)\\) " + Pattern.quote(instruction)).matcher(output);
    assertTrue(matcher.find(), output);
    return matcher.group(1);
  }

  private static int number(String output, String instruction) {
    // Same pattern, but the number before the parenthesis is captured, so "7(3,9) READ n" gives 7.
    Matcher matcher = Pattern.compile("(\\d+)\\([\\d,]*\\) " + Pattern.quote(instruction)).matcher(output);
    assertTrue(matcher.find(), output);
    return Integer.parseInt(matcher.group(1));
  }

  @Test
  void graphAndNarrowedType() throws Exception {
    String text = """
      function f(x: string | number, n: number) {
        for (let i = 0; i < n; i++) { if (i > 2) break; }
        try { n = n && 1; } finally { n++; }
        if (typeof x === "string") { x; } else { x; }
      }
      """;
    String out = flow("f.ts", text, "x;", 0);
    String forOut = "TRANSPARENT for-out";
    // The whole successor list is compared with one number, so the break has exactly one
    // successor, the loop exit.
    assertEquals(String.valueOf(number(out, forOut)), successorsOf(out, "element: JSBreakStatementImpl"), out);
    // The instruction includes the trailing newline, so only a read whose line ends with 'n'
    // matches, and the first such read must branch two ways.
    assertEquals(2, successorsOf(out, "READ n element: JSReferenceExpressionImpl(REFERENCE_EXPRESSION) 'n'\n").split(",").length, out);
    // Whatever else follows the end of the try block, the finally entry must be among its
    // successors.
    assertTrue(successorsOf(out, "TRANSPARENT try-end").contains(String.valueOf(number(out, "FINALLY ENTRY"))), out);
    assertTrue(out.contains("BRANCH LOGICAL_EXPRESSION CONDITION true"), out);
    // The narrowed type is reported at the marker's offset, here the first `x;`, inside the
    // `typeof x === "string"` branch.
    assertTrue(out.endsWith("type at " + text.indexOf("x;") + ": 'x': string\n"), out);
    assertTrue(flow("f.ts", text, "x;", 1).endsWith(": 'x': number\n"));
  }

  @Test
  void narrowingByClassesPropertiesAndDiscriminants() throws Exception {
    String text = """
      class C { c = 1; }
      class D { d = ""; }
      type S = { kind: "a"; a: number } | { kind: "b"; b: string };
      function f(x: C | D, s: S) {
        if (x instanceof C) {} else { x; }
        if ("c" in x) { x; }
        switch (s.kind) { case "b": s; }
      }
      """;
    assertTrue(flow("n.ts", text, "x;", 0).endsWith(": 'x': D\n"));
    assertTrue(flow("n.ts", text, "x;", 1).endsWith(": 'x': C\n"));
    assertTrue(flow("n.ts", text, "s;", 0).endsWith(": 's': {kind: \"b\", b: string}\n"));
  }

  @Test
  void javaScriptAssignmentsLoopVariablesAndDocTypes() throws Exception {
    String text = """
      class A { a() {} }
      class B { b() {} }
      /** @param {A|B} v */
      function f(v) { if (v instanceof A) {} else { v; } }
      let label = 1; label = "s"; label;
      let total = 0; total;
      for (const name of ["x"]) { name; }
      let item = "s"; for (item of [1]) { item; }
      function g(w) { let res = null; if (w) res = "yes"; res; }
      """;
    assertTrue(flow("j.js", text, "v;", 0).endsWith(": 'v': B\n"));
    // `label` gets a string after its numeric initializer, and the later assignment decides its
    // type at the read.
    assertTrue(flow("j.js", text, "label;", 0).endsWith(": 'label': string\n"));
    assertTrue(flow("j.js", text, "total;", 0).endsWith(": 'total': number\n"));
    assertTrue(flow("j.js", text, "name;", 0).endsWith(": 'name': string\n"));
    assertTrue(flow("j.js", text, "item; }", 0).endsWith(": 'item': number\n"));
    // a branch that leaves the initial null keeps it beside the assigned type
    assertTrue(flow("j.js", text, "res;", 0).endsWith(": 'res': null|string\n"));
  }

  /** A condition whose operands are literals is constant only where its value is known: typeof has no folded value, a bigint remainder by zero none. */
  @Test
  void constantConditionsOfPrefixAndBigintOperators() throws Exception {
    String text = "function f(x: string | number) { if (typeof 5 === \"number\") { x; } if (10n % 0n) { x; } }\n";
    String out = flow("c.ts", text, "x;", 1);
    // Both conditions have only literal operands, yet the output for the second `x;` must contain
    // no CONDITION_ALWAYS instruction at all.
    assertFalse(out.contains("CONDITION_ALWAYS"), out);
  }

  @Test
  void unknownIsNarrowedByTypeofObjectAndFunction() throws Exception {
    String text = "function f(x: unknown) { if (typeof x === \"object\") { x; } if (typeof x === \"function\") { x; } }\n";
    // The tsconfig in the same directory turns on strict mode, and both expected narrowings of
    // `unknown` are checked with it present.
    Files.writeString(dir.resolve("tsconfig.json"), "{\"compilerOptions\":{\"strict\":true}}");
    assertTrue(flow("u.ts", text, "x;", 0).endsWith(": 'x': object|null\n"));
    assertTrue(flow("u.ts", text, "x;", 1).endsWith(": 'x': Function\n"));
  }

  @Test
  void narrowingByTruthinessGuardsAndEarlyReturn() throws Exception {
    String text = """
      function isStr(v: unknown): v is string { return typeof v === "string"; }
      function f(x: string | null | undefined, y: string | number) {
        if (isStr(y)) { y; }
        if (!x) return;
        x;
      }
      const tup: [string, number] = ["a", 1]; let z: string | number = 1; tup; z;
      function fail(): never { throw new Error(); }
      function g(w: string | number) { if (typeof w !== "string") fail(); w; }
      """;
    assertTrue(flow("t.ts", text, "y;", 0).endsWith(": 'y': string\n"));
    assertTrue(flow("t.ts", text, "x;", 0).endsWith(": 'x': string\n"));
    assertTrue(flow("t.ts", text, "tup;", 0).endsWith(": 'tup': [string, number]\n"));
    // `z` is declared string | number but assigned 1, so it narrows to number, while `tup` keeps
    // its declared tuple type.
    assertTrue(flow("t.ts", text, "z;", 0).endsWith(": 'z': number\n"));
    // `fail()` returns never, so the non-string path ends there and `w` after the if is string.
    assertTrue(flow("t.ts", text, "w;", 0).endsWith(": 'w': string\n"));
  }
}
