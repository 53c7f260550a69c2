/*
 * Calls the host's access, describe and definitions commands at an offset and compares the reports
 * for read/write access, element descriptions and definitions. The short run overload writes the
 * shared TEXT to a new numbered file. The long overload takes a name, so a test can rewrite the
 * same path with new text.
 */
package com.intellij.lang.javascript.findUsages;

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
 * The start asks the registered read/write access detector and element description providers about usages and
 * declarations.
 */
class JSFindUsagesSupportTest {
  /**
   * Offsets used below: the field f is at 12, the x in x++ at 32, the argument x of foo(x) at 41
   * and the shorthand x at 57.
   */
  private static final String TEXT = "class C {\n  f = 1;\n}\nlet x = 0;\nx++;\nfoo(x);\nconst o = { x };\n";

  @TempDir
  Path dir;
  /**
   * Counts files so each short run gets its own name within a test.
   */
  private int myCount;

  private String run(String command, String offset) throws Exception {
    return run(command, "a" + ++myCount + ".js", TEXT, offset);
  }

  private String run(String command, String name, String text, String offset) throws Exception {
    Path file = Files.writeString(dir.resolve(name), text);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    assertEquals(0, Host.run(new String[]{command, file.toString(), offset}, new PrintStream(out, true, StandardCharsets.UTF_8)));
    return out.toString(StandardCharsets.UTF_8);
  }

  @Test
  void accessAndDescriptions() throws Exception {
    // At the field declaration, only the declaration line is printed.
    assertEquals("JSReadWriteAccessDetector:\n  declaration 'f' writes: true\n", run("access", "12"));
    assertEquals("JSReadWriteAccessDetector:\n  usage 'x': ReadWrite\n  resolves to 'x = 0': ReadWrite (not highlighted as read/write)\n",
                 run("access", "32"));
    assertEquals("JSReadWriteAccessDetector:\n  usage 'x': Read\n  resolves to 'x = 0': Read (not highlighted as read/write)\n",
                 run("access", "41"));
    assertEquals("""
      UsageViewTypeLocation: (none)
      UsageViewShortNameLocation: f
      UsageViewLongNameLocation: C.f
      HighlightUsagesDescriptionLocation: field f
      """, run("describe", "12"));
    // A shorthand property gets its own usage type and is described as a property.
    assertEquals("""
      UsageViewTypeLocation: shorthand property
      UsageViewShortNameLocation: x
      UsageViewLongNameLocation: x
      HighlightUsagesDescriptionLocation: property x
      """, run("describe", "57"));
    // a file rewritten at the same path is read afresh, and this.g resolves in the new run's project, not the last one's
    run("access", "b.js", "class C { constructor() { this.g = 1; } }\n", "31");
    // The first run's output is discarded; only its exit code is checked. Offset 35 is the g of
    // this.g, and its report has no "not highlighted" note.
    assertEquals("JSReadWriteAccessDetector:\n  usage 'this.g': Read\n  resolves to 'g = 2': Read\n",
                 run("access", "b.js", "class C { g = 2; m() { return this.g; } }\n", "35"));
  }

  @Test
  void typeParameterDescriptionsAndLoopVariableWrites() throws Exception {
    // "function id<" is 12 characters, so offset 12 is the type parameter T.
    assertEquals("""
      UsageViewTypeLocation: (none)
      UsageViewShortNameLocation: T
      UsageViewLongNameLocation: T
      HighlightUsagesDescriptionLocation: type parameter T
      """, run("describe", "id.ts", "function id<T>(x: T): T { return x; }\n", "12"));
    // k is declared without a value and assigned by for-in, while free has no declaration at all.
    String loops = "let k;\nconst o = { a: 1 };\nfor (k in o) {}\nfor (free of [1]) {}\n";
    // Both results show a usage line and a declaration line, since the loop variable is itself the
    // written declaration.
    assertEquals("JSReadWriteAccessDetector:\n  usage 'k': ReadWrite\n  resolves to 'k': ReadWrite (not highlighted as read/write)\n" +
                 "  declaration 'k' writes: true\n", run("access", "loop.js", loops, String.valueOf(loops.indexOf("k in"))));
    // free has no declaration, so it resolves to itself and reports a plain Write.
    assertEquals("JSReadWriteAccessDetector:\n  usage 'free': Write\n  resolves to 'free': Write\n  declaration 'free' writes: true\n",
                 run("access", "loop.js", loops, String.valueOf(loops.indexOf("free"))));
  }

  @Test
  void definitionsImplementAnInterfaceOrOverrideDeep() throws Exception {
    String text = """
      interface I { run(): void; }
      class A implements I { run() {} m() {} }
      class B extends A { }
      class D extends B { run() {} m() {} }
      """;
    // Offset 14 is run in interface I. Its definitions are A.run at 52-60 and D.run at 112-120,
    // found through B, which declares neither method.
    assertEquals("a.ts 52-60 TypeScriptFunctionImpl 'run() {}'\na.ts 112-120 TypeScriptFunctionImpl 'run() {}'\n",
                 run("definitions", "a.ts", text, "14"));
    // Offset 61 is m in A. The only definition reported is D.m, two levels down.
    assertEquals("a.ts 121-127 TypeScriptFunctionImpl 'm() {}'\n", run("definitions", "a.ts", text, "61"));
  }
}
