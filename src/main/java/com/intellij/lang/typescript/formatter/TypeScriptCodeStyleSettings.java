package com.intellij.lang.typescript.formatter;

import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.psi.codeStyle.CodeStyleSettings;

import org.jetbrains.annotations.NotNull;

/**
 * The TypeScript options: the JavaScript ones with TypeScript defaults, and JSDoc types in generated code.
 */
public class TypeScriptCodeStyleSettings extends JSCodeStyleSettings {
  /**
   * Off by default, so generated JSDoc carries no types.
   */
  public boolean JSDOC_INCLUDE_TYPES = false;

  public TypeScriptCodeStyleSettings(@NotNull CodeStyleSettings container) {
    super("TypeScriptCodeStyleSettings", container);
    // These run after the base constructor, so they replace the JavaScript defaults: no field
    // prefix, and `as` casts preferred.
    FIELD_PREFIX = "";
    PREFER_AS_TYPE_CAST = true;
  }
}
