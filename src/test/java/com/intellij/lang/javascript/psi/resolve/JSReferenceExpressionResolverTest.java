/*
 * Checks name resolution through the resolve command of Host.run. The command prints "reference
 * 'name' start-end (Class)" and then either "  -> file start-end Class 'text'" or "unresolved".
 * run writes the text, places the offset at the first occurrence of a marker and returns the whole
 * output, and resolve keeps only the target after the arrow. Extra files written into the same
 * temporary directory act as imported modules, declaration files and packages, so each test
 * creates them before resolving.
 */
package com.intellij.lang.javascript.psi.resolve;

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
 * The start prints what the reference at an offset resolves to.
 */
class JSReferenceExpressionResolverTest {
  @TempDir
  Path dir;

  private String run(String name, String text, String marker) throws Exception {
    Path file = Files.writeString(dir.resolve(name), text);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // indexOf finds the first occurrence, so markers carry trailing text such as `v; }` or
    // `name;\n` to pick one place.
    String[] commandLine = {"resolve", file.toString(), String.valueOf(text.indexOf(marker))};
    assertEquals(0, Host.run(commandLine, new PrintStream(out, true, StandardCharsets.UTF_8)));
    return out.toString(StandardCharsets.UTF_8);
  }

  private String resolve(String name, String text, String marker) throws Exception {
    String result = run(name, text, marker);
    // Skips "-> " (three characters) and keeps the rest of that line; an empty remainder gives "".
    return result.substring(result.indexOf("->") + 3).lines().findFirst().orElse("");
  }

  @Test
  void namesPropertiesImportsAndNamespaces() throws Exception {
    Files.writeString(dir.resolve("lib.js"), "export function f() {}\n");
    String main = """
      import {f} from './lib';
      function outer(p) {
        hoisted(p);
        const a = {b: 1};
        a.b;
        function hoisted() {}
      }
      """;
    // The call `hoisted(p)` resolves to a function declared later in the same body.
    assertEquals("main.js 88-109 JSFunctionImpl 'function hoisted() {}'", resolve("main.js", main, "hoisted("));
    // `import {f} from './lib';` and its newline take 0-24, and `function outer(` ends at 39, so
    // `p` is 40-41.
    assertEquals("main.js 40-41 JSParameterImpl 'p'", resolve("main.js", main, "p);"));
    assertEquals("main.js 72-76 JSPropertyImpl 'b: 1'", resolve("main.js", main, "b;"));
    assertEquals("lib.js 0-22 JSFunctionImpl 'export function f() {}'", resolve("main.js", main, "f}"));
    assertEquals("ns.ts 14-31 TypeScriptClassImpl 'export class C {}'",
                 resolve("ns.ts", "namespace N { export class C {} }\nlet c: N.C = new N.C();\n", "C()"));
    String dotted = "namespace Outer.Inner { export const depth = 2; }\nconst d = Outer.Inner.depth;\n";
    // `namespace Outer.Inner` declares two nested modules: `Outer` resolves to the whole statement
    // 0-49, and `Inner` to the inner one starting at 16.
    assertEquals("dotted.ts 0-49 TypeScriptModuleImpl 'namespace Outer.Inner { export const depth = 2; }'",
                 resolve("dotted.ts", dotted, "Outer.Inner.depth"));
    // The first `Inner.depth` is on the second line, since the declaration reads `Inner {`.
    assertEquals("dotted.ts 16-49 TypeScriptModuleImpl 'Inner { export const depth = 2; }'", resolve("dotted.ts", dotted, "Inner.depth"));
    assertEquals("dotted.ts 37-46 TypeScriptVariableImpl 'depth = 2'", resolve("dotted.ts", dotted, "depth;"));
  }

  @Test
  void importedTypeMembersClassFieldsHoistedVarsAndDefaultImports() throws Exception {
    Files.writeString(dir.resolve("types.ts"), "export interface Shape { area: number }\n");
    assertEquals("types.ts 25-37 TypeScriptPropertySignatureImpl 'area: number'",
                 resolve("use.ts", "import {Shape} from './types';\nlet s: Shape;\ns.area;\n", "area;"));
    String main = """
      class Point {
        constructor() { this.x = 1; }
        m() { if (this.x) { var v = 1; } return v; }
      }
      """;
    // `this.x` read in m resolves to the `this.x` assigned in the constructor.
    assertEquals("c.js 32-38 JSDefinitionExpressionImpl 'this.x'", resolve("c.js", main, "x) {"));
    // `var v` inside the if block is function-scoped, so `return v` finds it.
    assertEquals("c.js 72-77 JSVariableImpl 'v = 1'", resolve("c.js", main, "v; }"));
    Files.writeString(dir.resolve("lib.js"), "class Lib {}\nexport default Lib;\n");
    // A default import is checked with contains on the whole output, whose expected part names the
    // export after "imports".
    assertTrue(run("d.js", "import Lib from './lib';\nnew Lib();\n", "Lib()")
                 .contains("imports lib.js 13-32 ES6ExportDefaultAssignmentImpl 'export default Lib;'"));
    Files.writeString(dir.resolve("lib2.js"), "export default class Lib {}\n");
    assertTrue(run("e.js", "import Lib from './lib2';\nnew Lib();\n", "Lib()")
                 .contains("imports lib2.js 0-27 ES6ClassImpl 'export default class Lib {}'"));
    Files.writeString(dir.resolve("dflt.js"), "function run() {}\nexport default { run };\n");
    // With `export default { run }` the member resolves to the shorthand property 35-38, not to
    // the function run.
    assertEquals("dflt.js 35-38 JSPropertyImpl 'run'", resolve("f.js", "import d from './dflt';\nd.run();\n", "run("));
  }

  @Test
  void assignmentTargetResolvesToItsDeclarationElseToItself() throws Exception {
    String text = "let x = 1;\nx = 2;\ny = 3;\n";
    assertEquals("a.js 4-9 JSVariableImpl 'x = 1'", resolve("a.js", text, "x = 2"));
    // `y` has no declaration, so the assignment target is its own definition.
    assertEquals("a.js 18-19 JSDefinitionExpressionImpl 'y'", resolve("a.js", text, "y ="));
  }

  @Test
  void memberAfterCallStatementDestructuredNamesCatchParameterAndLoopVariables() throws Exception {
    String call = "function mk() { return { r: 1, area() { return 2; } }; } const s = mk(); s.area(); s.r;\n";
    assertEquals("mk.ts 25-29 JSPropertyImpl 'r: 1'", resolve("mk.ts", call, "r;"));
    String text = "const { first } = { first: 1 }; first;\nfunction f([a]) { try { a; } catch (err) { err.message; } }\n" +
                  "for (let i = 0; i < 2; i++) { for (const k of [i]) { k; } }\n";
    // The whole output is compared: the reference line and exactly one target line.
    assertEquals("reference 'first' 32-37 (JSReferenceExpressionImpl)\n  -> d.js 8-13 JSVariableImpl 'first'\n", run("d.js", text, "first;"));
    assertEquals("d.js 51-52 JSVariableImpl 'a'", resolve("d.js", text, "a;"));
    assertEquals("d.js 75-78 JSParameterImpl 'err'", resolve("d.js", text, "err."));
    assertEquals("d.js 140-141 JSVariableImpl 'k'", resolve("d.js", text, "k; }"));
    // `[i]` in the inner loop header resolves to the outer loop's `i = 0`.
    assertEquals("d.js 108-113 JSVariableImpl 'i = 0'", resolve("d.js", text, "i]"));
  }

  @Test
  void namespaceImportsReExportsAndImportRequire() throws Exception {
    Files.writeString(dir.resolve("b.js"), "export function add(a, b) { return a + b; }\n");
    Files.writeString(dir.resolve("reexp.js"), "export { add } from './b';\nexport { add as plus } from './b';\nconst k = 1;\nexport { k };\n");
    Files.writeString(dir.resolve("star.js"), "export * from './reexp';\n");
    assertEquals("b.js 0-43 JSFunctionImpl 'export function add(a, b) { return a + b; }'",
                 resolve("ns.js", "import * as B from './b.js'; B.add(3, 4);\n", "add("));
    String main = "import { add as add2, plus, k } from './star';\n";
    // Through star.js's `export *`, the names resolve to the export specifiers in reexp.js, not to
    // add in b.js, and `plus` resolves to the alias itself.
    assertEquals("reexp.js 9-12 ES6ExportSpecifierImpl 'add'", resolve("m.js", main, "add as"));
    assertEquals("reexp.js 43-47 ES6ExportSpecifierAliasImpl 'plus'", resolve("m.js", main, "plus"));
    assertEquals("reexp.js 84-85 ES6ExportSpecifierImpl 'k'", resolve("m.js", main, "k }"));
    Files.writeString(dir.resolve("legacy.ts"), "namespace NS { export function run() {} }\nexport = NS;\n");
    // `import L = require(...)` follows `export = NS` into the namespace's function.
    assertEquals("legacy.ts 15-39 TypeScriptFunctionImpl 'export function run() {}'",
                 resolve("r.ts", "import L = require('./legacy');\nL.run();\n", "run("));
  }

  @Test
  void superStaticAndEnumMembersParameterPropertiesAndObjectLiteralKeys() throws Exception {
    String classes = """
      class Animal { speak() { return "x"; } static count = 0; }
      class Dog extends Animal { speak() { return super.speak() + "woof"; } }
      Animal.count;
      class Pup extends Dog {}
      class Toy extends Pup { speak() { return super.speak(); } }
      """;
    // `super.speak()` in Dog resolves to Animal's speak at 15-38.
    assertEquals("reference 'speak' 109-114 (JSReferenceExpressionImpl)\n  -> c.js 15-38 JSFunctionImpl 'speak() { return \"x\"; }'\n",
                 run("c.js", classes, "speak() +"));
    assertEquals("c.js 46-55 ES6FieldImpl 'count = 0'", resolve("c.js", classes, "count;"));
    // Pup declares no speak, so `super.speak()` in Toy goes one class further up, to Dog's speak
    // at 86-128.
    assertEquals("reference 'speak' 217-222 (JSReferenceExpressionImpl)\n  -> c.js 86-128 JSFunctionImpl 'speak() { return super.speak() + \"woof\"; }'\n",
                 run("c.js", classes, "speak(); }"));
    String ts = """
      enum Color { Red, Green }
      Color.Green;
      class Person { constructor(public label: string) {} hi() { return this.label; } }
      interface Named { legs: number }
      const who: Named = { legs: 4 };
      """;
    assertEquals("t.ts 18-23 TypeScriptEnumFieldImpl 'Green'", resolve("t.ts", ts, "Green;"));
    // The enum member also resolves in a type position.
    assertEquals("e.ts 18-23 TypeScriptEnumFieldImpl 'Green'", resolve("e.ts", "enum Color { Red, Green }\nlet d: Color.Green;\n", "Green;"));
    assertEquals("t.ts 66-86 TypeScriptParameterImpl 'public label: string'", resolve("t.ts", ts, "label; }"));
    // The key `legs` in a literal assigned to a `Named` variable resolves to the interface's
    // property signature.
    assertEquals("t.ts 139-151 TypeScriptPropertySignatureImpl 'legs: number'", resolve("t.ts", ts, "legs: 4"));
  }

  /** Global TypeScript declarations of lib, declaration and script files; ambient modules; require() and import() modules. */
  @Test
  void globalDeclarationsAmbientModulesRequireAndDynamicImport() throws Exception {
    Files.createDirectories(dir.resolve("node_modules/typescript/lib"));
    // A stub lib file under node_modules/typescript/lib supplies the global Math, which both
    // use.ts and use.js resolve to.
    Files.writeString(dir.resolve("node_modules/typescript/lib/lib.es5.d.ts"), "interface Math { max(...v: number[]): number; }\ndeclare var Math: Math;\n");
    Files.writeString(dir.resolve("globals.d.ts"), "declare var APP: { ver: string };\ninterface Widget { id: number }\n");
    Files.writeString(dir.resolve("script.ts"), "function helper() { return 1; }\n");
    String use = "APP.ver;\nlet w: Widget;\nMath.max(1, 2);\nhelper();\n(ver);\n";
    assertEquals("globals.d.ts 12-32 TypeScriptVariableImpl 'APP: { ver: string }'", resolve("use.ts", use, "APP"));
    assertEquals("globals.d.ts 19-30 TypeScriptPropertySignatureImpl 'ver: string'", resolve("use.ts", use, "ver;"));
    // The bare `(ver)` finds nothing, because a property of a global variable is not itself a
    // global name.
    assertTrue(run("use.ts", use, "ver)").endsWith("unresolved\n"));
    assertEquals("globals.d.ts 34-65 TypeScriptInterfaceImpl 'interface Widget { id: number }'", resolve("use.ts", use, "Widget"));
    assertEquals("node_modules/typescript/lib/lib.es5.d.ts 60-70 TypeScriptVariableImpl 'Math: Math'", resolve("use.ts", use, "Math"));
    assertEquals("script.ts 0-31 TypeScriptFunctionImpl 'function helper() { return 1; }'", resolve("use.ts", use, "helper"));
    assertEquals("node_modules/typescript/lib/lib.es5.d.ts 60-70 TypeScriptVariableImpl 'Math: Math'", resolve("use.js", "Math.max(1, 2);\n", "Math"));

    Files.writeString(dir.resolve("shims.d.ts"), "declare module \"virtual-config\" { export const apiUrl: string; }\n");
    String app = "import { apiUrl } from 'virtual-config';\napiUrl;\n";
    // The module name string resolves to the ambient module declaration in shims.d.ts.
    assertTrue(resolve("app.ts", app, "virtual-config").startsWith("shims.d.ts 0-64 TypeScriptModuleImpl"));
    assertEquals("shims.d.ts 47-61 TypeScriptVariableImpl 'apiUrl: string'", resolve("app.ts", app, "apiUrl }"));
    // the declarations of a scoped package "@acme/util" are installed as "@types/acme__util"
    Files.createDirectories(dir.resolve("node_modules/@types/acme__util"));
    Files.writeString(dir.resolve("node_modules/@types/acme__util/index.d.ts"), "export declare function helper(): number;\n");
    assertEquals("node_modules/@types/acme__util/index.d.ts", resolve("scoped.ts", "import { helper } from '@acme/util';\n", "@acme/util"));

    Files.writeString(dir.resolve("util.js"), "function slugify(s) { return s; }\nmodule.exports = { slugify };\n");
    String main = "const util = require('./util');\nutil.slugify('A');\n";
    // The require path resolves to the file itself, which is printed without a range.
    assertEquals("util.js", resolve("main.js", main, "./util"));
    assertEquals("util.js 0-33 JSFunctionImpl 'function slugify(s) { return s; }'", resolve("main.js", main, "slugify("));
    Files.writeString(dir.resolve("logger.js"), "class Logger { log() { return 1; } }\nmodule.exports = Logger;\n");
    assertEquals("reference 'log' 49-52 (JSReferenceExpressionImpl)\n  -> logger.js 15-34 JSFunctionImpl 'log() { return 1; }'\n",
                 run("main2.js", "const Logger = require('./logger');\nnew Logger().log();\n", "log("));
    // The local object literal with its own log method does not capture `new Logger().log()`,
    // which still resolves into the required class.
    assertEquals("reference 'log' 70-73 (JSReferenceExpressionImpl)\n  -> logger.js 15-34 JSFunctionImpl 'log() { return 1; }'\n",
                 run("main3.js", "import Logger from './logger';\nconst out = { log() {} };\nnew Logger().log();\n", "log();"));
    Files.writeString(dir.resolve("m.js"), "exports.a = function () { return 1; };\nexports.b = 2;\nmodule.exports.c = \"s\";\n");
    String cjs = "const M2 = require('./m');\nM2.a();\nM2.c;\n";
    // Members assigned through `exports.a` and `module.exports.c` resolve to those assignment
    // targets.
    assertEquals("m.js 0-9 JSDefinitionExpressionImpl 'exports.a'", resolve("main4.js", cjs, "a()"));
    assertEquals("m.js 54-70 JSDefinitionExpressionImpl 'module.exports.c'", resolve("main4.js", cjs, "c;"));
    assertEquals("m.js 39-48 JSDefinitionExpressionImpl 'exports.b'", resolve("main5.js", "import {b} from './m';\n", "b}"));
    // A named import and a default import of the CommonJS module also resolve to the exports
    // assignments.
    assertEquals("m.js 0-9 JSDefinitionExpressionImpl 'exports.a'", resolve("main6.js", "import M from './m';\nM.a();\n", "a()"));

    Files.writeString(dir.resolve("mod.ts"), "export default function make() { return 1; }\n");
    String load = "async function load() { const m = await import('./mod'); return m.default(); }\n";
    assertEquals("mod.ts", resolve("load.ts", load, "./mod"));
    // `m.default` on the awaited dynamic import resolves to the default-exported function of
    // mod.ts.
    assertEquals("mod.ts 0-44 TypeScriptFunctionImpl 'export default function make() { return 1; }'", resolve("load.ts", load, "default("));
  }

  /** A value and a type of one name: the value in a value position, the type in a type position; record members are no global names. */
  @Test
  void valuesAndTypesOfOneNameAndRecordMembers() throws Exception {
    String text = """
      interface D { x: number }
      interface DC { new (): D }
      declare var D: DC;
      const d = new D();
      d.x;
      let t: D;
      type T = number;
      const T = 1;
      T;
      """;
    // In `new D()`, D stands as a value, so it resolves to the declared variable; the instance's
    // `x` then comes from interface D through DC's construct signature.
    assertEquals("a.ts 65-70 TypeScriptVariableImpl 'D: DC'", resolve("a.ts", text, "D();"));
    assertEquals("a.ts 14-23 TypeScriptPropertySignatureImpl 'x: number'", resolve("a.ts", text, "x;"));
    // The first `D;` is in `let t: D;`, a type position, so the interface is chosen.
    assertEquals("a.ts 0-25 TypeScriptInterfaceImpl 'interface D { x: number }'", resolve("a.ts", text, "D;"));
    // `T;` is an expression, so of `type T` and `const T` the constant is chosen.
    assertEquals("a.ts 129-134 TypeScriptVariableImpl 'T = 1'", resolve("a.ts", text, "T;"));
    assertEquals("i.ts 0-25 TypeScriptInterfaceImpl 'interface I { a: number }'",
                 resolve("i.ts", "interface I { a: number }\nexport default I;\n", "I;"));

    Files.writeString(dir.resolve("types.js"), "/** @typedef {{ id: number, label: string }} Item */\nvar x = 1;\n");
    String use = "/** @type {Item} */\nvar item;\nitem.id;\n(id);\n";
    // The record type of the typedef gives `item.id` a member in types.js.
    assertEquals("types.js 16-26 JSDocPropertySignatureImpl 'id: number'", resolve("use.js", use, "id;"));
    assertTrue(run("use.js", use, "id)").endsWith("unresolved\n"));
  }

  @Test
  void jsClassMembersAfterARecursiveEvaluationPrototypeMethodsAndThisInObjectLiterals() throws Exception {
    String calc = "class Calc { one() { return 1; } two() { return 2; } sum() { return this.one() + this.two(); } }\n" +
                  "const k = new Calc();\nk.one();\n";
    // The class's own `this.one()` call inside sum does not keep `k.one()` from resolving to the
    // method at 13-32.
    assertEquals("calc.js 13-32 JSFunctionImpl 'one() { return 1; }'", resolve("calc.js", calc, "one();"));
    String proto = "function Foo(name) { this.name = name; }\nFoo.prototype.greet = function () { return this.name; };\n" +
                   "var f = new Foo(\"a\");\nf.greet();\nf.name;\n";
    // `greet` resolves to the `Foo.prototype.greet` assignment target.
    assertEquals("p.js 41-60 JSDefinitionExpressionImpl 'Foo.prototype.greet'", resolve("p.js", proto, "greet();"));
    // The first `name;\n` is in `f.name;`. Both it and `this.name` inside greet resolve to the
    // `this.name` assigned in Foo.
    assertEquals("p.js 21-30 JSDefinitionExpressionImpl 'this.name'", resolve("p.js", proto, "name;\n"));
    assertEquals("p.js 21-30 JSDefinitionExpressionImpl 'this.name'", resolve("p.js", proto, "name; };"));
    String literals = "const counter = { value: 0, inc() { this.value++; return this.value; } };\n" +
                      "function make() { return { value: 1, get() { return this.value; } }; }\n";
    // `this` in an object literal's method refers to that literal, so `this.value` resolves to its
    // `value: 0`.
    assertEquals("reference 'value' 41-46 (JSReferenceExpressionImpl)\n  -> o.js 18-26 JSPropertyImpl 'value: 0'\n",
                 run("o.js", literals, "value++"));
    // The same holds for a literal returned from a function, where 101-109 is `value: 1`.
    assertEquals("reference 'value' 131-136 (JSReferenceExpressionImpl)\n  -> o.js 101-109 JSPropertyImpl 'value: 1'\n",
                 run("o.js", literals, "value; } }; }"));
  }
}
