/*
 * Parses small JavaScript, JSX, TypeScript, Flow and ActionScript sources through the command line
 * of Host.run and checks the printed syntax tree and error list. Each test writes its text to a
 * temporary file whose extension picks the dialect in most cases, and run returns the output of
 * one command (tree, errors or reparse) after requiring exit code 0. Tree assertions match whole
 * indented lines of the form "NAME start-end", with the token text quoted for leaves, so each
 * expected node also fixes its depth. The text blocks lose their common indentation, so offsets
 * count from the first column.
 */
package com.intellij.lang.javascript.parsing;

import com.intellij.idea.Host;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The start prints the tree that the parser definition registered for each dialect builds.
 */
class JSParserTest {
  @TempDir
  Path dir;

  private String tree(String name, String text) throws Exception {
    return run("tree", name, text);
  }

  /**
   * Builds the command line as command, file path, then the extra arguments in order; only the
   * reparse case passes any. CRLF becomes LF so the "\n"-joined fragments match on every platform.
   */
  private String run(String command, String name, String text, String... args) throws Exception {
    Path file = Files.writeString(dir.resolve(name), text);
    String[] commandLine = new String[args.length + 2];
    commandLine[0] = command;
    commandLine[1] = file.toString();
    System.arraycopy(args, 0, commandLine, 2, args.length);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    assertEquals(0, Host.run(commandLine, new PrintStream(out, true, StandardCharsets.UTF_8)));
    return out.toString(StandardCharsets.UTF_8).replace("\r\n", "\n");
  }

  @Test
  void javaScriptWithJsx() throws Exception {
    String tree = tree("app.jsx", """
      import { a as b } from 'm';
      export default class A extends B { async *gen({ x, y: [z] } = {}, ...rest) { yield* rest; } }
      const f = async (p) => p?.q ?? `t${p}`;
      const el = <div id="x" {...props}>{f(1)}<>text</></div>;
      class C extends A implements I, J { m() {} }
      """);
    // Each well-formed sample first must have no ERROR node anywhere, and then its selected nodes
    // must sit at their expected depth and range.
    assertFalse(tree.contains("ERROR"), tree);
    assertTrue(tree.contains("\n    IMPLEMENTS_LIST 237-252\n"), tree);
    assertTrue(tree.contains("\n        DESTRUCTURING_PARAMETER 74-92\n"), tree);
    assertTrue(tree.contains("\n      JSX_XML_LITERAL_EXPRESSION 173-217\n"), tree);
    assertTrue(tree.contains("\n          YIELD_EXPRESSION 105-116\n"), tree);
  }

  @Test
  void typeScript() throws Exception {
    String tree = tree("app.ts", """
      interface I<T> { readonly a: T; m?(x: number): void }
      type U<T> = T extends string ? `p${T}` : { [K in keyof T]?: T[K] } | [a: number, ...b: string[]];
      enum E { A = 1, B }
      namespace N { export abstract class C<T> implements I<T> { private constructor(public a: T) { super(); } } }
      let v = x as unknown satisfies object, n = y!.z;
      let x:Array<number>=[1];
      """);
    assertFalse(tree.contains("ERROR"), tree);
    assertTrue(tree.contains("\n    CONDITIONAL_TYPE 66-150\n"), tree);
    assertTrue(tree.contains("\n        MAPPED_TYPE 95-120\n"), tree);
    assertTrue(tree.contains("\n          TYPESCRIPT_PARAMETER 251-262\n"), tree);
    // `>=` after `Array<number>` splits into a GT that closes the type arguments and a separate EQ
    // one level up, at the declaration, so the initializer still parses.
    assertTrue(tree.contains("\n          GT 348-349 '>'\n      EQ 349-350 '='\n"), tree);
  }

  /** In the extends part of a conditional type, an infer type keeps its own constraint, even before the `?`. */
  @Test
  void inferConstraintInConditionalExtends() throws Exception {
    String text = "type X<T> = T extends infer U extends string ? U : never;\n";
    // The errors command prints one "start-end message" line per error, so an empty string means
    // the text has none.
    assertEquals("", run("errors", "infer.ts", text));
    assertTrue(tree("infer.ts", text).contains("\n      INFER_TYPE 22-44\n"));
  }

  @Test
  void flow() throws Exception {
    String tree = tree("types.js.flow", """
      type P = {| +a: ?string, ...Q |};
      function f<T: Object>(x: T): boolean %checks { return !!x; }
      const c = (v: any);
      """);
    assertFalse(tree.contains("ERROR"), tree);
    assertTrue(tree.contains("\n        MAYBE_TYPE 16-23\n"), tree);
    assertTrue(tree.contains("\n      TYPE_CAST 105-113\n"), tree);
  }

  /** Flow's `typeof` import specifiers, and variance signs on class fields, after `static` too. */
  @Test
  void flowTypeofSpecifiersAndClassFieldVariance() throws Exception {
    String tree = tree("c.js", """
      // @flow
      import { type A, typeof B, typeof C as D } from './b';
      class E {
        +x: number;
        static -y: string = '';
      }
      """);
    assertFalse(tree.contains("ERROR"), tree);
    // `// @flow` and its newline take 0-8, so `typeof` of the first typeof specifier starts at 26,
    // and its `B` ends that specifier at 34.
    assertTrue(tree.contains("\n      IMPORT_SPECIFIER 26-34\n        TYPEOF_KEYWORD 26-32 'typeof'\n"), tree);
    assertTrue(tree.contains("\n        IMPORT_SPECIFIER_ALIAS 48-49\n"), tree);
    assertTrue(tree.contains("\n      ATTRIBUTE_LIST 76-77\n        PLUS 76-77 '+'\n"), tree);
    assertTrue(tree.contains("\n        STATIC_KEYWORD 90-96 'static'\n        MINUS 97-98 '-'\n"), tree);
  }

  @Test
  void missingParenthesisGivesAnErrorAndTheRestParses() throws Exception {
    String tree = tree("broken.js", "if (a { call(1, 2; }\nlet z = 3;\n");
    // `if (` takes 0-3 and `a` is 4, so the first empty error is at 5. The second is at 17, right
    // after the `2` of `call(1, 2`, nested as deep as the argument list left open. The next line,
    // 21-31, still parses as a declaration.
    assertTrue(tree.contains("\n    ERROR: ) expected 5-5 ''\n"), tree);
    assertTrue(tree.contains("\n            ERROR: ) expected 17-17 ''\n"), tree);
    assertTrue(tree.contains("\n  VAR_STATEMENT 21-31\n"), tree);
  }

  /** An empty error stands right after the last token, before whitespace, and a second one at the same token is dropped. */
  @Test
  void errorsStandAfterTheLastTokenOnceEach() throws Exception {
    String text = "call(1, 2\nnext();\nlet y = 3 *\n";
    String tree = tree("gaps.js", text);
    assertTrue(tree.contains("\n      ARGUMENT_LIST 4-9\n        LPAR 4-5 '('\n"), tree);
    // In gaps.js the `2` ends at 9, where the newline starts, and the argument list also stops at
    // 9. The `*` at 28 ends at 29, which is where "Expression expected" is placed.
    assertEquals("9-9 ) expected\n29-29 Expression expected\n", run("errors", "gaps.js", text));
    // In `const {a b} = o;` the `a` spans 7-8, so both messages sit at 8. The `}` at 10 and the
    // `=` at 12 each then give a statement error.
    assertEquals("8-8 , or } expected\n8-8 Newline or semicolon expected\n10-11 Statement expected\n12-13 Statement expected\n",
                 run("errors", "dup.js", "const {a b} = o;\n"));
  }

  /** The statement's end closes an ActionScript vector type left open, so the XML literal after it lexes as one. */
  @Test
  void actionScriptUnclosedVectorTypeEndsWithItsStatement() throws Exception {
    String text = "var v:Vector.<int;\nvar doc:XML = <a/>;\n";
    // `int` ends at 17, just before the `;`. The second line starts at 19, so `<a/>` spans 33-37.
    assertEquals("17-17 > expected\n", run("errors", "V.as", text));
    assertTrue(tree("V.as", text).contains("\n      XML_LITERAL_EXPRESSION 33-37\n"));
  }

  @Test
  void actionScriptPackageClassAndXmlLiteral() throws Exception {
    String tree = tree("Main.as", """
      package a.b {
      [Event(name="change")]
      public class Main extends Base {
        private var v:Vector.<Vector.<int>>;
        function f():XML { var x:XML = <r a="1">{v}</r>; return x.@a; }
      }
      }
      """);
    assertFalse(tree.contains("ERROR"), tree);
    assertTrue(tree.contains("\n  PACKAGE_STATEMENT 0-178\n"), tree);
    assertTrue(tree.contains("\n    ACTIONSCRIPT_CLASS 14-176\n      ACTIONSCRIPT_ATTRIBUTE_LIST 14-43\n        ATTRIBUTE 14-36\n"), tree);
    assertTrue(tree.contains("\n            GENERIC_SIGNATURE 92-107\n"), tree);
    // The `>>` closing two nested vector types is split into two GT tokens, the first one level
    // deeper, so it does not lex as a shift.
    assertTrue(tree.contains("\n                GT 105-106 '>'\n              GT 106-107 '>'\n"), tree);
    assertTrue(tree.contains("\n              XML_LITERAL_EXPRESSION 142-158\n"), tree);
  }

  /**
   * `<` after `new` starts the type of a vector literal, not a tag; a CDATA section is a child of an XML literal; a
   * conditional compilation constant guards a block in a class body and in a function.
   */
  @Test
  void actionScriptVectorLiteralCdataAndConditionalBlock() throws Exception {
    String text = """
      package {
        public class Log {
          CONFIG::debug { private var v:Vector.<String> = new <String>["a"]; }
          public function write(msg:String):XML {
            CONFIG::debug { trace(msg); }
            return <s><![CDATA[ a < b ]]></s>;
          }
        }
      }
      """;
    assertEquals("", run("errors", "Log.as", text));
    String tree = tree("Log.as", text);
    // The CONFIG::debug guard becomes the attribute list of an eager block statement in the class
    // body, and the same shape appears at 154 inside the function body.
    assertTrue(tree.contains("\n      BLOCK_STATEMENT_EAGER 35-103\n        ACTIONSCRIPT_ATTRIBUTE_LIST 35-48\n" +
                             "          CONDITIONAL_COMPILE_VARIABLE_REFERENCE 35-48\n"), tree);
    assertTrue(tree.contains("\n              NEW_KEYWORD 83-86 'new'\n              GENERIC_SIGNATURE 87-95\n"), tree);
    assertTrue(tree.contains("\n              ARRAY_LITERAL_EXPRESSION 95-100\n"), tree);
    assertTrue(tree.contains("\n          BLOCK_STATEMENT_EAGER 154-183\n            ACTIONSCRIPT_ATTRIBUTE_LIST 154-167\n"), tree);
    assertTrue(tree.contains("\n              CDATA_START 200-209 '<![CDATA['\n              XML_TEXT 209-216\n"), tree);
  }

  /** The registered comparator makes a reparse replace a function whose attributes change instead of patching it. */
  @Test
  void reparseReplacesFunctionWithChangedAttributes() throws Exception {
    String tree = run("reparse", "re.js", "function f() { return 1; }\nfunction g() {}\n", "0", "export ");
    // The ranges show "export " (7 characters) inserted at offset 0. The first function grows from
    // 0-26 to 0-33 and is marked new. The second, shifted from 27-42 to 34-49, carries no mark and
    // has an empty attribute list.
    assertTrue(tree.startsWith("FILE 0-50\n  FUNCTION_DECLARATION 0-33 new\n  FUNCTION_DECLARATION 34-49\n    ATTRIBUTE_LIST 34-34 ''\n"), tree);
  }
}
