/*
 * Runs the host's index command on a file and checks the printed report for what each index stores
 * or which indexer skipped the file. Each section starts with an index name and a colon, and each
 * entry reads 'key' -> file, range and element class. The file name picks the language and can
 * decide skipping, as with .min.js. Some checks cut the report between two section headers, which
 * requires the named section to appear before js.namespace.index:.
 */
package com.intellij.lang.javascript.index;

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
 * The start prints what the registered indexers put in the indexes for a file, or which of them skipped it.
 */
class JSSymbolIndexerTest {
  @TempDir
  Path dir;

  /**
   * Each call writes its own name, so names must differ within a test unless an overwrite is
   * intended.
   */
  private String index(String name, String text) throws Exception {
    Path file = Files.writeString(dir.resolve(name), text);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    assertEquals(0, Host.run(new String[]{"index", file.toString()}, new PrintStream(out, true, StandardCharsets.UTF_8)));
    return out.toString(StandardCharsets.UTF_8);
  }

  @Test
  void symbolsOfScriptsAndModules() throws Exception {
    String script = index("app.js", """
      function greet(name) { var local = 1; return name; }
      class Circle extends Shape { area() { return 0; } }
      var config = { debug: true };
      """);
    assertTrue(script.contains("js.global.symbol.index:\n  'greet' -> app.js 0-52 JSFunctionImpl"), script);
    assertTrue(script.contains("'Circle.area' -> app.js 82-102 JSFunctionImpl"), script);
    // The entry also shows the text and the name it is presented as, with the class in
    // parentheses.
    assertTrue(script.contains("'Circle.area' -> app.js 82-102 JSFunctionImpl 'area() { return 0; }' shown as area (Circle)"), script);
    assertTrue(script.contains("'config.debug' -> app.js 120-131 JSPropertyImpl"), script);
    assertTrue(script.contains("JS.class.super:\n  'Shape' -> app.js 53-104 ES6ClassImpl"), script);
    // A local variable inside a function gets no entry.
    assertFalse(script.contains("'local'"), script);

    String module = index("mod.ts", "export function load(url: string) { return url; }\nnamespace Geo { export enum Color { Red } }\n");
    assertTrue(module.contains("js.nonglobal.symbol.index:\n  'load' -> mod.ts 0-49"), module);
    assertTrue(module.contains("'Geo.Color.Red' -> mod.ts"), module);
    // The export makes this file a module, so its symbols go to the nonglobal index and no global
    // section is printed.
    assertFalse(module.contains("js.global.symbol.index:"), module);
  }

  @Test
  void minifiedFilesAreSkippedButNotForAnInlineSourceMap() throws Exception {
    String statement = "function f(a,b){return a+b}var v=f(1,2);";
    // The statement is 40 characters, so this is one 800-character line in a .min.js file, and it
    // yields no symbol entries.
    String minified = index("lib.min.js", statement.repeat(20) + "\n");
    assertTrue(minified.contains("skipped by JSSymbolIndexer"), minified);
    assertFalse(minified.contains("js.symbol.index2:"), minified);
    // The same statements appear here as twenty 80-character lines in a file without .min in its
    // name, ending with an inline source map comment. This file is indexed.
    String mapped = index("lib.js", (statement.repeat(2) + "\n").repeat(20) +
                                    "//# sourceMappingURL=data:application/json;base64," + "A".repeat(4000) + "\n");
    assertTrue(mapped.contains("js.symbol.index2:\n  'f' -> lib.js"), mapped);
  }

  @Test
  void typedefsAtTheirCommentAndFunctionValuesOnlyThroughWhatTheyInitialize() throws Exception {
    String text = index("widget.js", """
      /** @callback Done */
      function Widget(el) {}
      Widget.prototype.render = function () {};
      module.exports.helper = function () {};
      """);
    // The typedef entry spans the 21-character comment itself.
    assertTrue(text.contains("js.typedef.index2:\n  'Done' -> widget.js 0-21 JSDocCommentImpl"), text);
    // The key drops prototype, and its range 45-68 covers only Widget.prototype.render, not the
    // function value.
    assertTrue(text.contains("'Widget.render' -> widget.js 45-68 JSDefinitionExpressionImpl"), text);
    assertTrue(text.contains("'module.exports.helper' -> widget.js"), text);
    assertFalse(text.contains("JSFunctionExpressionImpl"), text);
  }

  @Test
  void globalAugmentationsAmbientModulesAndJSDocRecordsAreNotTakenForTheirSurroundings() throws Exception {
    // The interface at 30-68 sits inside declare global, and it is indexed under its own name with
    // no global prefix.
    String augmented = index("a.ts", "export {};\ndeclare global {\n  interface AppConfig { debug: boolean }\n}\n");
    assertTrue(augmented.contains("js.global.symbol.index:\n  'AppConfig' -> a.ts 30-68"), augmented);
    assertTrue(augmented.contains("JS.global.qualified.elements:\n  'AppConfig' -> a.ts 30-68"), augmented);
    assertFalse(augmented.contains("'global.AppConfig"), augmented);

    String declarations = index("g.d.ts", """
      declare const __DEV__: boolean;
      declare var APP: { ver: string };
      type Pair = { left: number };
      declare module "*.svg" {
        const content: string;
        export default content;
      }
      """);
    assertTrue(declarations.contains("js.global.symbol.index:\n  '__DEV__' -> g.d.ts 14-30"), declarations);
    assertTrue(declarations.contains("JS.global.qualified.elements:") && declarations.contains("'APP.ver' -> g.d.ts 51-62"), declarations);
    assertTrue(declarations.contains("'Pair.left' -> g.d.ts 80-92"), declarations);
    // The global section runs from its header to the js.namespace.index: header.
    String globals = declarations.substring(declarations.indexOf("js.global.symbol.index:"), declarations.indexOf("js.namespace.index:"));
    // Members of APP and Pair appear only under qualified keys, never as bare names in the global
    // section.
    assertFalse(globals.contains("'ver'") || globals.contains("'left'"), declarations);
    String script = index("t.js", "/** @typedef {{ id: number }} Item */\nvar queue = [];\n");
    // The record field id is indexed at 16-26 inside the typedef comment, yet it is missing from
    // the qualified-names section.
    assertTrue(script.contains("js.nonglobal.symbol.index:\n  'id' -> t.js 16-26"), script);
    assertFalse(script.substring(script.indexOf("js.symbol.qualified.names.index:"), script.indexOf("js.namespace.index:")).contains("'id'"), script);

    String records = index("s.js", """
      export class Sprite {
        /** @type {{ x: number, y: number }} */
        pos = { x: 0, y: 0 };
      }
      /** @typedef {{ id: number, label: string }} Item */
      class Queue {}
      """);
    // A record type on a field nests its members under the field: Sprite.pos.x, not Sprite.x.
    assertTrue(records.contains("'Sprite.pos.x' -> s.js"), records);
    assertFalse(records.contains("'Sprite.x'") || records.contains("'Sprite.y'"), records);
    // The typedef comment before Queue does not give Queue its fields.
    assertFalse(records.contains("'Queue.id'") || records.contains("'Queue.label'"), records);
  }
}
