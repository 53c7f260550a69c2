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
      assertTrue(text.contains(expected), expected + "\n----\n" + text);
    }
  }
}
