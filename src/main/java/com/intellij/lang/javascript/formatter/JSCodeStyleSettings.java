/*
 * Holds the JavaScript options for formatting, code generation and imports as public fields,
 * stored in a code style container under a tag name, with enums for the options that take one of
 * several values. The one-argument constructor registers the tag "JSCodeStyleSettings", and the
 * protected constructor lets a subclass register under its own tag. getSettingsClass maps a
 * dialect to the settings class that holds its options, and getSettings uses that class to fetch
 * the instance from the code style of an element's file. JSSpacingProcessor reads the spacing,
 * brace and blank line fields when it spaces adjacent nodes.
 */
package com.intellij.lang.javascript.formatter;

import com.intellij.application.options.CodeStyle;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.dialects.JSCommonHandlersFactory;
import com.intellij.lang.typescript.formatter.TypeScriptCodeStyleSettings;
import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.codeStyle.CustomCodeStyleSettings;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The JavaScript options that are not common to all languages. Each dialect family keeps its own
 * instance: TypeScript has a subclass, and getSettingsClass picks the class for a dialect.
 */
public class JSCodeStyleSettings extends CustomCodeStyleSettings {

  /** 0 does not align, 1 aligns var statements, 2 aligns var statements and assignments. */
  @Retention(RetentionPolicy.SOURCE)
  public @interface VarStatementAlignment {
  }

  /**
   * The values of ENFORCE_TRAILING_COMMA, which starts at Keep.
   */
  public enum TrailingCommaOption {Keep, Remove, WhenMultiline}

  public enum JSFileNameStyle {
    /**
     * Each style carries the text shown for it; RELAXED is the starting value of FILE_NAME_STYLE.
     */
    RELAXED("Relaxed"), CAMEL_CASE("camelCase"), PASCAL_CASE("PascalCase"), KEBAB_CASE("kebab-case");

    private final String myPresentableText;

    JSFileNameStyle(String presentableText) {
      myPresentableText = presentableText;
    }

    public @NotNull String getPresentableText() {
      return myPresentableText;
    }
  }

  public enum PathMappingOption {
    /**
     * The presentable text says where path mappings are used for an import path; DEFAULT is the
     * starting value of IMPORT_USE_PATH_MAPPING.
     */
    DEFAULT("Where possible"), ONLY_IN_NON_RELATIVE_PATHS("Only outside the importing module's folder"), NEVER("Never");

    private final String myPresentableText;

    PathMappingOption(String presentableText) {
      myPresentableText = presentableText;
    }

    public @NotNull String getPresentableText() {
      return myPresentableText;
    }
  }

  /**
   * The values of USE_EXPLICIT_JS_EXTENSION, which starts at AUTO.
   */
  public enum UseExplicitExtension {AUTO, ALWAYS_JS, ALWAYS, NEVER}

  /**
   * The values of USE_IMPORT_TYPE, which starts at AUTO.
   */
  public enum UseImportType {AUTO, ALWAYS, NEVER}

  // spaces
  public boolean SPACE_BEFORE_PROPERTY_COLON = false;
  /**
   * The spacing processor reads SPACE_BEFORE_PROPERTY_COLON and SPACE_AFTER_PROPERTY_COLON for the
   * colon of a property, giving `{a: 1}` by default.
   */
  public boolean SPACE_AFTER_PROPERTY_COLON = true;
  public boolean SPACE_AFTER_DOTS_IN_REST_PARAMETER = false;
  public boolean SPACE_BEFORE_GENERATOR_MULT = false;
  public boolean SPACE_AFTER_GENERATOR_MULT = true;
  public boolean SPACE_BEFORE_FUNCTION_LEFT_PARENTH = true;
  public boolean SPACES_WITHIN_OBJECT_LITERAL_BRACES = false;
  public boolean SPACES_WITHIN_IMPORTS = false;
  public boolean SPACE_WITHIN_ARRAY_INITIALIZER_BRACKETS = false;
  /**
   * Applied on both sides of an arrow token, so the default gives `x => y`.
   */
  public boolean SPACE_AROUND_ARROW_FUNCTION_OPERATOR = true;
  public boolean SPACE_BEFORE_UNARY_NOT = false;
  public boolean SPACE_AFTER_UNARY_NOT = false;
  public boolean SPACE_BEFORE_ASYNC_ARROW_LPAREN = true;
  /**
   * When true, one space goes just inside the `${` and `}` of a non-empty interpolation.
   */
  public boolean SPACES_WITHIN_INTERPOLATION_EXPRESSIONS = false;
  public boolean SPACE_BEFORE_CLASS_LBRACE = true;
  public boolean SPACE_BEFORE_TYPE_COLON = false;
  public boolean SPACE_AFTER_TYPE_COLON = true;
  /**
   * Object type braces start spaced, `{ a: T }`, while object literal braces start tight.
   */
  public boolean SPACES_WITHIN_OBJECT_TYPE_BRACES = true;
  public boolean SPACES_WITHIN_UNION_TYPES = true;
  public boolean SPACE_WITHIN_TYPE_ASSERTION = false;

  // blank lines
  public int BLANK_LINES_AROUND_FUNCTION = 1;

  // wrapping and braces
  public int FUNCTION_EXPRESSION_BRACE_STYLE = CommonCodeStyleSettings.END_OF_LINE;
  public boolean REFORMAT_C_STYLE_COMMENTS = false;
  /**
   * WRAP_ALWAYS also makes the spacing processor put the contents of a non-empty object literal on
   * lines of their own, between its braces.
   */
  public int OBJECT_LITERAL_WRAP = CommonCodeStyleSettings.WRAP_AS_NEEDED;
  public int ALIGN_OBJECT_PROPERTIES = 0;
  public int VAR_DECLARATION_WRAP = CommonCodeStyleSettings.WRAP_AS_NEEDED;
  /**
   * The annotation ties this int to the 0, 1 and 2 meanings given on VarStatementAlignment; with
   * SOURCE retention it is dropped at compile time and checks nothing at run time.
   */
  @VarStatementAlignment
  public int ALIGN_VAR_STATEMENTS = 0;
  public int IMPORTS_WRAP = CommonCodeStyleSettings.WRAP_AS_NEEDED;
  public boolean ALIGN_IMPORTS = false;
  public boolean CHAINED_CALL_DOT_ON_NEW_LINE = true;
  public int FUNCTION_PARAMETER_DECORATOR_WRAP = CommonCodeStyleSettings.DO_NOT_WRAP;
  public int CLASS_DECORATOR_WRAP = CommonCodeStyleSettings.WRAP_ALWAYS;
  public int CLASS_FIELD_DECORATOR_WRAP = CommonCodeStyleSettings.DO_NOT_WRAP;
  public int CLASS_METHOD_DECORATOR_WRAP = CommonCodeStyleSettings.DO_NOT_WRAP;
  public int UNION_TYPES_WRAP = CommonCodeStyleSettings.WRAP_AS_NEEDED;
  public int OBJECT_TYPES_WRAP = CommonCodeStyleSettings.WRAP_AS_NEEDED;
  public boolean ALIGN_UNION_TYPES = false;

  // indents
  public boolean INDENT_CHAINED_CALLS = true;
  public boolean USE_CHAINED_CALLS_GROUP_INDENTS = false;
  /** 0 leaves the members of a package statement at the package's indent; any other value indents them. */
  public int INDENT_PACKAGE_CHILDREN = 0;

  // punctuation
  public boolean FORCE_SEMICOLON_STYLE = false;
  public boolean USE_SEMICOLON_AFTER_STATEMENT = true;
  public boolean FORCE_QUOTE_STYlE = false;
  public boolean USE_DOUBLE_QUOTES = true;
  public TrailingCommaOption ENFORCE_TRAILING_COMMA = TrailingCommaOption.Keep;

  // code generation
  public String FIELD_PREFIX = "_";
  public String PROPERTY_PREFIX = "";
  public JSFileNameStyle FILE_NAME_STYLE = JSFileNameStyle.RELAXED;
  public boolean USE_PUBLIC_MODIFIER = false;
  public boolean PREFER_AS_TYPE_CAST = false;
  public boolean PREFER_EXPLICIT_TYPES_VARS_FIELDS = false;
  public boolean PREFER_EXPLICIT_TYPES_FUNCTION_RETURNS = false;
  public boolean PREFER_EXPLICIT_TYPES_FUNCTION_EXPRESSION_RETURNS = false;

  // imports
  public boolean IMPORT_MERGE_MEMBERS = true;
  public boolean IMPORT_PREFER_ABSOLUTE_PATH = false;
  public boolean IMPORT_USE_NODE_RESOLUTION = true;
  public UseExplicitExtension USE_EXPLICIT_JS_EXTENSION = UseExplicitExtension.AUTO;
  public UseImportType USE_IMPORT_TYPE = UseImportType.AUTO;
  public PathMappingOption IMPORT_USE_PATH_MAPPING = PathMappingOption.DEFAULT;
  /** Comma-separated module names that are never the source of an automatic import. */
  public String BLACKLIST_IMPORTS = "";
  public boolean IMPORT_SORT_MEMBERS = true;
  public boolean IMPORT_SORT_MODULE_NAME = false;

  /**
   * Registers the options under the tag "JSCodeStyleSettings" in the given container.
   */
  public JSCodeStyleSettings(@NotNull CodeStyleSettings container) {
    this("JSCodeStyleSettings", container);
  }

  /**
   * Lets a subclass pass its own tag name, so its options are stored apart from the JavaScript
   * ones.
   */
  protected JSCodeStyleSettings(@NotNull String tagName, @NotNull CodeStyleSettings container) {
    super(tagName, container);
  }

  /** The settings class that holds the options of the dialect: TypeScript's own, else the one its handlers name. */
  public static @NotNull Class<? extends JSCodeStyleSettings> getSettingsClass(@Nullable Language dialect) {
    // TypeScript and any dialect of its kind are matched before the handlers are asked, so they
    // always get TypeScriptCodeStyleSettings; a null dialect skips this check.
    if (dialect != null && dialect.isKindOf(JavaScriptSupportLoader.TYPESCRIPT)) return TypeScriptCodeStyleSettings.class;
    return JSCommonHandlersFactory.forLanguage(dialect).getCodeStyleSettingsClass();
  }

  /** The options of the dialect of the element, from the code style of its file. */
  public static @NotNull JSCodeStyleSettings getSettings(@NotNull PsiElement context) {
    // The code style comes from the element's file, but the dialect comes from the element itself,
    // so an element can get another dialect's options than its file's.
    CodeStyleSettings settings = CodeStyle.getSettings(context.getContainingFile());
    return settings.getCustomSettings(getSettingsClass(DialectDetector.languageOfElement(context)));
  }
}
