package com.intellij.lang.javascript.evaluation;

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
 * The start prints the type that the registered expression type provider evaluates at an offset.
 */
class JSExpressionTypeProviderTest {
  @TempDir
  Path dir;

  /** The type text `typeof` prints for the expression or declaration that starts at the marker. */
  private String typeAt(String text, String marker) throws Exception {
    Path file = Files.writeString(dir.resolve("a.ts"), text);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    String[] args = {"typeof", file.toString(), String.valueOf(text.indexOf(marker))};
    assertEquals(0, Host.run(args, new PrintStream(out, true, StandardCharsets.UTF_8)));
    String line = out.toString(StandardCharsets.UTF_8).trim();
    return line.substring(line.lastIndexOf("': ") + 3);
  }

  @Test
  void typesOfExpressionsAndTypeNodes() throws Exception {
    String text = """
      interface P { k: boolean; m: string }
      interface G<T> { y: T }
      declare const gi: G<number>;
      function id<T>(x: T): T { return x; }
      declare const tup: [string, number];
      class Cls { f: number = 1; }
      let u: string | number;
      const r = id("abc"), t = tup[1], inst = new Cls(), f = inst.f, gy = gi.y, c = [1, "x"] as const;
      let k: P['k'], mp: { [Q in keyof P]?: P[Q] }, tl: `pre-${"a" | "b"}`;
      """;
    assertEquals("42", typeAt(text + "const n = 42;", "42"));
    assertEquals("string|number", typeAt(text, "u: string"));
    assertEquals("\"abc\"", typeAt(text, "r = id"));
    assertEquals("number", typeAt(text, "t = tup"));
    assertEquals("Cls", typeAt(text, "inst = new"));
    assertEquals("number", typeAt(text, "f = inst"));
    assertEquals("number", typeAt(text, "gy = gi"));
    assertEquals("string", typeAt(text + "class Ab<T> { sx: T; } class Sub extends Ab<string> {} new Sub().sx;", "sx;"));
    assertEquals("[number]", typeAt(text + "const [hd, ...tl] = tup;", "tl]"));
    assertEquals("readonly [1, \"x\"]", typeAt(text, "c = ["));
    assertEquals("boolean", typeAt(text, "['k']"));
    assertEquals("{k?: boolean, m?: string}", typeAt(text, "{ [Q"));
    assertEquals("\"pre-a\"|\"pre-b\"", typeAt(text, "`pre"));
    Files.writeString(dir.resolve("tsconfig.json"), "{\"compilerOptions\":{\"strict\":true}}");
    assertEquals("string|undefined", typeAt(text + "function opt(ox?: string) { ox; }", "ox;"));
  }

  @Test
  void overloadIsChosenByAssignabilityOfArguments() throws Exception {
    String text = """
      function over(x: string): string;
      function over(x: number): number;
      function over(x: any): any { return x; }
      const a = over(1), b = over("s");
      """;
    assertEquals("number", typeAt(text, "a ="));
    assertEquals("string", typeAt(text, "b ="));
  }

  @Test
  void conditionalTypeDistributesOverUnion() throws Exception {
    String text = """
      type C<T> = T extends string ? "s" : "o";
      let u: C<string | number>, n: C<number>;
      """;
    assertEquals("\"s\"|\"o\"", typeAt(text, "C<string"));
    assertEquals("\"o\"", typeAt(text, "C<number>"));
  }
}
