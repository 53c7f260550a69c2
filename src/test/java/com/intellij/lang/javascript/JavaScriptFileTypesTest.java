/*
 * Runs the filetype command of Host on one temp file per CSV row and compares its three printed
 * lines: file type, language and dialect.
 */
package com.intellij.lang.javascript;

import com.intellij.idea.Host;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The start names the file type and language of a file through the file types registered in plugin.xml, and the
 * dialect that its PSI reports.
 */
class JavaScriptFileTypesTest {
  @TempDir
  Path dir;

  /**
   * Each row is name, text, file type, language, dialect. The text must hold no comma, as the CSV
   * splits on it. A .jsx file reports ECMAScript 6 as its language, and tsconfig.json gets its own
   * file type over JSON.
   */
  @ParameterizedTest
  @CsvSource({
    "app.js, let a = 1;, JavaScript, JavaScript, ECMAScript 6",
    "flow.js, /* @flow */ let a: ?number = 1;, JavaScript, JavaScript, Flow JS",
    "module.mjs, export const a = 1;, JavaScript, JavaScript, ECMAScript 6",
    "view.jsx, const v = <div/>;, JSX, ECMAScript 6, ECMAScript 6",
    "app.ts, let a: number = 1;, TypeScript, TypeScript, TypeScript",
    "lib.d.ts, declare const a: number;, TypeScript, TypeScript, TypeScript",
    "view.tsx, const v = <div/>;, TypeScript JSX, TypeScript JSX, TypeScript JSX",
    "types.js.flow, declare var a: number;, Flow, Flow JS, Flow JS",
    "tsconfig.json, {}, tsconfig, JSON, JSON",
  })
  void fileTypeLanguageAndDialect(String name, String text, String fileType, String language, String dialect) throws Exception {
    Path file = Files.writeString(dir.resolve(name), text);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    assertEquals(0, Host.run(new String[]{"filetype", file.toString()}, new PrintStream(out, true, StandardCharsets.UTF_8)));
    // Windows line endings are folded to \n before comparing.
    assertEquals("file type: " + fileType + "\nlanguage: " + language + "\ndialect: " + dialect + "\n",
                 out.toString(StandardCharsets.UTF_8).replace("\r\n", "\n"));
  }
}
