/*
 * Checks the settings that Host.run prints in its "settings" mode for a TypeScript file and a
 * JavaScript file. Each case writes a one-line file into a temporary folder and runs the command
 * with the file, an offset and three class names. It then looks for one "Class.getter: value" line
 * per value in the printed text. Only the advanced-annotator line depends on the file's extension.
 */
package com.intellij.lang.javascript.settings;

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
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The start reads the advanced settings declared in plugin.xml, the application settings service and the symbol
 * presentation for the element at an offset; TypeScript always gets the advanced annotator.
 */
class JSSettingsTest {
  @TempDir
  Path dir;

  @ParameterizedTest
  @CsvSource({"a.ts, true", "a.js, false"})
  void settingsForElement(String name, boolean advancedAnnotator) throws Exception {
    Path file = Files.writeString(dir.resolve(name), "let a = 1;");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Offset 4 points at the a in "let a = 1;". The first class is given by name as a string and
    // the other two by their class objects. The run must return 0.
    assertEquals(0, Host.run(new String[]{"settings", file.toString(), "4", "com.intellij.javascript.advancedSettings.JSAdvancedSettingsKt",
      JSSymbolPresentationProvider.class.getName(), JSApplicationSettings.class.getName()}, new PrintStream(out, true, StandardCharsets.UTF_8)));
    // Line ends are folded to "\n" so that the expected lines also match output printed with CRLF
    // line ends.
    String text = out.toString(StandardCharsets.UTF_8).replace("\r\n", "\n");
    // The two advanced-settings lines must appear together in this order. The CSV rows expect true
    // for a.ts and false for a.js; passing the text as the message shows the whole output on
    // failure.
    assertTrue(text.contains("JSAdvancedSettingsKt.getHighlightingAccuracy: Normal\n" +
                             "JSAdvancedSettingsKt.isAdvancedAnnotatorEnabled: " + advancedAnnotator + "\n"), text);
    // The expected separator value is a colon and a space, so the line ends in ": : " before the
    // break.
    assertTrue(text.contains("JSSymbolPresentationProvider.getDefaultTypeSeparator: : \n"), text);
    assertTrue(text.contains("JSApplicationSettings.getVariableCompletionKind: Names only\n"), text);
  }
}
