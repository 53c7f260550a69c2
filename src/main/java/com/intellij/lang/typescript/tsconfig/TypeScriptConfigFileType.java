/*
 * Registers tsconfig files as a JSON-based file type, with a single shared instance and a name
 * test for tsconfig-like file names.
 */
package com.intellij.lang.typescript.tsconfig;

import com.intellij.json.JsonFileType;
import com.intellij.json.JsonLanguage;
import com.intellij.lang.javascript.JavaScriptParserBundle;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptConfigFileType extends JsonFileType {

  public static final TypeScriptConfigFileType INSTANCE = new TypeScriptConfigFileType();

  /**
   * Case-sensitive prefix test: "tsconfig.app.json" and "tsconfig-base.json" match,
   * "tsconfig_x.json" and null do not.
   */
  public static boolean isTsConfigLike(@Nullable String name) {
    return name != null && (StringUtil.startsWith(name, "tsconfig.") || StringUtil.startsWith(name, "tsconfig-"));
  }

  /**
   * Private, so INSTANCE is the only instance.
   */
  private TypeScriptConfigFileType() {
    super(JsonLanguage.INSTANCE, true);
  }

  @Override
  public @NotNull String getName() {
    return "tsconfig";
  }

  @Override
  public @NotNull String getDescription() {
    return JavaScriptParserBundle.message("filetype.typescript.config.description");
  }

  @Override
  public @NotNull String getDisplayName() {
    return JavaScriptParserBundle.message("filetype.typescript.config.display.name");
  }

  @Override
  public @NotNull String getDefaultExtension() {
    return "json";
  }
}
