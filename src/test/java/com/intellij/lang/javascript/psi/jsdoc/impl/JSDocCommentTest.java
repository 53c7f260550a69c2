/*
 * Checks the jsdoc command of Host.run, which takes an offset inside a doc comment. It prints the
 * comment's cached summary, each tag's definition and parsed type, the tag symbols, and where each
 * reference in the tags resolves, with ranges and the target's element kind. The tests write one
 * or more files into the temporary directory, so a reference in one file can resolve into another.
 * Expected fragments are matched with contains; jsdoc is the shared helper, and the first test
 * makes the same call inline.
 */
package com.intellij.lang.javascript.psi.jsdoc.impl;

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
 * The start prints a JSDoc comment's cached data, its tags with their parsed types, the tag symbols of the registered scope
 * contributor, and what the references of the tags resolve to.
 */
class JSDocCommentTest {
  @TempDir
  Path dir;

  @Test
  void tagsTypesAndReferences() throws Exception {
    Path file = Files.writeString(dir.resolve("a.js"), """
      class other {}
      /**
       * @param {string|number} x the x
       * @param {other} [y=5] optional
       * @returns {Promise<T>}
       * @template T
       * @typedef {Object} P
       * @property {string} n
       * @see other
       * @deprecated
       * @mycustom foo
       */
      function f(x, y) { return x; }
      """);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    assertEquals(0, Host.run(new String[]{"jsdoc", file.toString(), "20"}, new PrintStream(out, true, StandardCharsets.UTF_8)));
    String text = out.toString(StandardCharsets.UTF_8);
    // Each fragment is checked on its own, so their order in the output does not matter. The `x`
    // at 45-46 follows ` * @param {string|number} `, which starts at 19.
    for (String expected : new String[]{
      "JSDocComment(typedefs={P=Object}, genericParameters=[<T,null>], parameters={x=string|number, y=other}, properties={n=string}, " +
      "optionalParameters=[y], defaultValues={y=5}, returnType=Promise<T>, hasDeprecatedTag,",
      "  definition PARAM, type string|number, namepath x\n  parsed type UNION_OR_INTERSECTION_TYPE 'string|number'\n",
      "  symbol jsdoc/block-tags param HIGH: <div class='definition'>",
      "  DOC_TAG_NAMEPATH reference 'x' 45-46:\n    resolves to FORMAL_PARAMETER 'x' ",
      "  DOC_TAG_TYPE reference 'other' 64-69:\n    resolves to CLASS 'other' 0-14\n",
      "  DOC_TAG_NAMEPATH reference 'y' 72-73:\n    resolves to FORMAL_PARAMETER 'y' ",
      "  DOC_TAG_TYPE reference 'T' 107-108:\n    resolves to JSImplicitElementImpl 'T' ",
      "  DOC_TAG_NAMEPATH reference 'other' 181-186 soft:\n    resolves to CLASS 'other' 0-14\n",
      "  definition mycustom <mycustom>, type null, namepath null\n"}) {
      // The failure message shows the missing fragment and then the whole output.
      assertTrue(text.contains(expected), expected + "\n----\n" + text);
    }
  }

  private String jsdoc(Path file, int offset) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    assertEquals(0, Host.run(new String[]{"jsdoc", file.toString(), String.valueOf(offset)}, new PrintStream(out, true, StandardCharsets.UTF_8)));
    return out.toString(StandardCharsets.UTF_8);
  }

  @Test
  void typedefsAndTemplatesOfTheOwnerResolveThroughTheIndex() throws Exception {
    Path types = Files.writeString(dir.resolve("types.js"), """
      /** @typedef {Object} User
       *  @property {string} name */
      /** @template T */
      class Service {
        /**
         * @param {User} who
         * @param {T} what
         */
        load(who, what) {}
      }
      /** @see User */
      function other() {}
      """);
    Path use = Files.writeString(dir.resolve("use.js"), "/** @param {User} u */\nfunction show(u) {}\n");
    String user = "resolves to JSImplicitElementImpl 'User' 0-57";
    // Offset 14 is in `{Object}` of the first comment. `User` follows at 22-26 and resolves to the
    // typedef element 0-57 of the same file.
    assertTrue(jsdoc(types, 14).contains("DOC_TAG_NAMEPATH reference 'User' 22-26:\n    " + user + "\n"));
    String member = jsdoc(types, 111);
    assertTrue(member.contains("DOC_TAG_TYPE reference 'User' 112-116:\n    " + user + "\n"), member);
    assertTrue(member.contains("DOC_TAG_TYPE reference 'T' 135-136:\n    resolves to JSImplicitElementImpl 'T' 58-76\n"), member);
    assertTrue(jsdoc(types, 176).contains("DOC_TAG_NAMEPATH reference 'User' 181-185 soft:\n    " + user + "\n"));
    // From use.js the same typedef is found in types.js, which the output names after the range.
    assertTrue(jsdoc(use, 5).contains("DOC_TAG_TYPE reference 'User' 12-16:\n    " + user + " in types.js\n"));
    // a typedef of a module resolves in that module only
    Path mod = Files.writeString(dir.resolve("mod.js"), """
      /** @typedef {Object} Key
       * @property {string} id */
      /** @param {Key} k */
      export function f(k) { k.id; }
      """);
    Path other = Files.writeString(dir.resolve("other.js"), "/** @param {Key} k */\nexport function g(k) {}\n");
    // In mod.js the typedef comment takes 0-53 and `{Key}` of the param tag opens at 65, so offset
    // 66 is on `Key` itself.
    assertTrue(jsdoc(mod, 66).contains("DOC_TAG_TYPE reference 'Key' 66-69:\n    resolves to JSImplicitElementImpl 'Key' 0-53\n"));
    // other.js has no typedef of its own and mod.js is a module, so the reference stays
    // unresolved.
    assertTrue(jsdoc(other, 14).contains("DOC_TAG_TYPE reference 'Key' 12-15:\n    unresolved\n"));
  }

  @Test
  void templateNamesInTypesAndMembersOfNamepathsResolve() throws Exception {
    Path file = Files.writeString(dir.resolve("m.js"), """
      class Cache { set(k) {} static clear() {} }
      const ns = { run() {} };
      /**
       * See {@link Cache#set}, {@link Cache.clear} and {@link ns.run}.
       * @template T
       * @param {T[]} list
       */
      function first(list) { return list[0]; }
      """);
    String out = jsdoc(file, 70);
    // The T declared by @template resolves from inside the `{T[]}` type to an implicit element
    // spanning 69-178.
    assertTrue(out.contains("REFERENCE_EXPRESSION reference 'T' 165-166:\n    resolves to JSImplicitElementImpl 'T' 69-178\n"), out);
    // `{@link Cache#set}` and `{@link Cache.clear}` reach the instance and static methods, and
    // `ns.run` reaches the function property of the object literal.
    assertTrue(out.contains("reference 'set' 93-96:\n    resolves to FUNCTION_DECLARATION 'set' 14-23\n"), out);
    assertTrue(out.contains("reference 'clear' 112-117:\n    resolves to FUNCTION_DECLARATION 'clear' 24-41\n"), out);
    assertTrue(out.contains("reference 'run' 133-136:\n    resolves to FUNCTION_PROPERTY 'run' 57-65\n"), out);
  }
}
