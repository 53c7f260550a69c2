/*
 * Builds the JavaScript code style settings page: it chooses which shared and JavaScript-specific
 * options appear on each tab, relabels shared options with JavaScript wording, and supplies the
 * preview text, the preview file and the default values. When the page asks for a tab's options,
 * customizeSettings first calls the static addJSOrTSCommonSettings with the settings class, then
 * adds options that apply only to JavaScript and then the type-annotation spacing options.
 * addJSOrTSCommonSettings takes the settings class as a parameter, so a provider with a subclass
 * of JSCodeStyleSettings can reuse it; the enum wrapping option is added only when that class is
 * TypeScriptCodeStyleSettings. The option-name arrays, the label/value pairs and the sample
 * strings are public or private static constants that every call reads but none writes.
 */
package com.intellij.lang.javascript.formatter;

import com.intellij.application.options.IndentOptionsEditor;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.typescript.formatter.TypeScriptCodeStyleSettings;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.codeStyle.CodeStyleConfigurable;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CodeStyleSettingsCustomizable;
import com.intellij.psi.codeStyle.CodeStyleSettingsCustomizableOptions;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.codeStyle.CustomCodeStyleSettings;
import com.intellij.psi.codeStyle.LanguageCodeStyleSettingsProvider;
import com.intellij.util.ArrayUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Registers JavaScript with the code style framework: the overrides below give the language, the
 * preview file and samples, the per-tab option lists, the defaults, the custom settings holder and
 * the configurable, all through the LanguageCodeStyleSettingsProvider contract.
 */
public class JSLanguageCodeStyleSettingsProvider extends LanguageCodeStyleSettingsProvider {
  // none, on colon, on value
  public static final int[] ALIGN_OBJECT_PROPERTIES_VALUES = new int[]{0, 2, 1};

  /**
   * Builds the three localized labels for the object-property alignment dropdown; its length and
   * order must stay in step with ALIGN_OBJECT_PROPERTIES_VALUES, which supplies the value for each
   * label by index.
   */
  public static @NotNull String @NotNull [] getAlignObjectPropertiesOptions() {
    // A new array is built on each call, so callers can't alter a shared copy, and the bundle
    // lookups run at call time rather than when the class loads.
    String[] options = new String[]{
      JavaScriptBundle.message("js.align.properties.none"),
      JavaScriptBundle.message("js.align.properties.on.colon"),
      JavaScriptBundle.message("js.align.properties.on.value")
    };
    // Index 0 pairs with stored value 0, index 1 with 2 and index 2 with 1 when the dropdown is
    // built for ALIGN_OBJECT_PROPERTIES.
    return options;
  }

  // do not align, align var statements, align var statements and assignments
  public static final int[] ALIGN_VAR_STATEMENT_VALUES = new int[]{0, 1, 2};


  /**
   * Builds the localized labels for the var-statement alignment dropdown, one per entry of
   * ALIGN_VAR_STATEMENT_VALUES and in the same order.
   */
  public static @NotNull String @NotNull [] getAlignVarStatementOptions() {
    String[] options = new String[]{
      JavaScriptBundle.message("js.code.style.do.not.align.var.statement"),
      JavaScriptBundle.message("js.code.style.align.var.statements"),
      JavaScriptBundle.message("js.code.style.align.var.statements.and.assignments")
    };
    return options;
  }

  /**
   * Ties this provider, and so every option and sample below, to the JavaScript language
   * singleton.
   */
  @Override
  public @NotNull Language getLanguage() {
    JavascriptLanguage language = JavascriptLanguage.INSTANCE;
    return language;
  }

  /**
   * Creates the preview file that the sample text is parsed into, so each sample is parsed and
   * formatted with the ECMAScript 6 dialect rather than the base JavaScript language.
   */
  @Override
  public @Nullable PsiFile createFileFromText(@NotNull Project project, @NotNull String text) {
    // The file name is only a placeholder; the two false flags are PsiFileFactory's
    // eventSystemEnabled and markAsCopy, so the preview file is built without PSI event support
    // and isn't marked as a copy.
    return PsiFileFactory.getInstance(project).createFileFromText("dummy", JavaScriptSupportLoader.ECMA_SCRIPT_6, text, false, false);
  }

  /**
   * Picks the preview text for the tab being shown; any tab without its own case, such as the
   * commenter tab, falls through to the general sample.
   */
  @Override
  public String getCodeSample(@NotNull SettingsType settingsType) {
    // The switch covers four tabs and sends every other SettingsType to the default branch, so
    // adding a sample for a new tab needs its own case here.
    switch (settingsType) {
      case WRAPPING_AND_BRACES_SETTINGS:
        return WRAPPING_CODE_SAMPLE;
      case BLANK_LINES_SETTINGS:
        return BLANK_LINES_CODE_SAMPLE;
      case SPACING_SETTINGS:
        // The two spacing samples are joined directly; the ES6 sample ends with a newline, so the
        // simple sample's "function foo" starts on its own line instead of joining the last let
        // statement.
        return ES6_SPACING_CODE_SAMPLE + SIMPLE_SPACING_CODE_SAMPLE;
      case INDENT_SETTINGS:
        return INDENTS_CODE_SAMPLE;
      default:
        // The general sample is deliberately badly formatted, with uneven indentation and missing
        // spaces, so any change to a general option is visible in the preview.
        return GENERAL_CODE_SAMPLE;
    }
  }

  /**
   * Fills one tab: the shared JavaScript/TypeScript options for JSCodeStyleSettings first, then
   * the class brace option shown only for JavaScript, then the Flow type-annotation spacing
   * options.
   */
  @Override
  public void customizeSettings(@NotNull CodeStyleSettingsCustomizable consumer, @NotNull SettingsType settingsType) {
    // Passing JSCodeStyleSettings.class makes the shared custom options read and write fields of
    // the JavaScript settings object; it also means the TypeScript-only enum wrap option isn't
    // added on this page.
    addJSOrTSCommonSettings(consumer, JSCodeStyleSettings.class, settingsType);

    // SPACE_BEFORE_CLASS_LBRACE is added here and not in addJSOrTSCommonSettings, so a caller of
    // the shared method doesn't get it from there.
    if (settingsType == SettingsType.SPACING_SETTINGS) {
      // Shown in the "before left brace" group so it sits beside the standard brace spacing
      // options added from STANDARD_SPACING_OPTIONS.
      consumer.showCustomOption(
        JSCodeStyleSettings.class,
        "SPACE_BEFORE_CLASS_LBRACE",
        JavaScriptBundle.message("space.before.class.lbrace"),
        CodeStyleSettingsCustomizableOptions.getInstance().SPACES_BEFORE_LEFT_BRACE);
    }
    // Runs after the common options, so the Flow group and its options come after them in the
    // order they are registered.
    addFlowSpecificSettings(consumer, settingsType);
  }

  /**
   * Registers the options that every tab has in common for any JavaScript-like settings class;
   * settingsClass decides which settings object the custom options are bound to, and each string
   * option name must match a field of that class. For a SettingsType outside the four handled tabs
   * it adds nothing.
   */
  public static void addJSOrTSCommonSettings(@NotNull CodeStyleSettingsCustomizable consumer,
                                             @NotNull Class<? extends JSCodeStyleSettings> settingsClass,
                                             @NotNull SettingsType settingsType) {
    // Only one branch runs per call, so the same consumer receives just the options for the tab it
    // is building.
    if (settingsType == SettingsType.SPACING_SETTINGS) {
      // Makes the listed standard options visible; any standard spacing option missing from
      // STANDARD_SPACING_OPTIONS stays hidden on the JavaScript page.
      consumer.showStandardOptions(STANDARD_SPACING_OPTIONS);
      // The two property colon options go into the "other" spacing group; they govern the
      // separator in object literal entries, as the message keys name it.
      consumer.showCustomOption(
        settingsClass,
        "SPACE_BEFORE_PROPERTY_COLON",
        JavaScriptBundle.message("space.before.name.value.separator"),
        CodeStyleSettingsCustomizableOptions.getInstance().SPACES_OTHER);

      consumer.showCustomOption(
        settingsClass,
        "SPACE_AFTER_PROPERTY_COLON",
        JavaScriptBundle.message("space.after.name.value.separator"),
        CodeStyleSettingsCustomizableOptions.getInstance().SPACES_OTHER);

      // Covers the three dots in rest parameters and spread, per its label key; like the colon
      // options it lands in the "other" group.
      consumer.showCustomOption(
        settingsClass,
        "SPACE_AFTER_DOTS_IN_REST_PARAMETER",
        JavaScriptBundle.message("space.after.dots.in.rest.spread"),
        CodeStyleSettingsCustomizableOptions.getInstance().SPACES_OTHER);

      // The generator asterisk has separate before and after options, so "function *fibonacci" and
      // "yield *fibonacci" in the ES6 sample can be spaced independently.
      consumer.showCustomOption(
        settingsClass,
        "SPACE_BEFORE_GENERATOR_MULT",
        JavaScriptBundle.message("space.before.generator.mult"),
        CodeStyleSettingsCustomizableOptions.getInstance().SPACES_OTHER);

      consumer.showCustomOption(
        settingsClass,
        "SPACE_AFTER_GENERATOR_MULT",
        JavaScriptBundle.message("space.after.generator.mult"),
        CodeStyleSettingsCustomizableOptions.getInstance().SPACES_OTHER);

      // A custom option next to the standard "before parentheses" options, so the parenthesis
      // after the function keyword can be set apart from declaration and call parentheses.
      consumer.showCustomOption(
        settingsClass,
        "SPACE_BEFORE_FUNCTION_LEFT_PARENTH",
        JavaScriptBundle.message("space.before.function.left.parenth"),
        CodeStyleSettingsCustomizableOptions.getInstance().SPACES_BEFORE_PARENTHESES);

      // The next three options add "within" spacing for object literal braces, import braces and
      // array brackets, which the standard within-options don't cover.
      consumer.showCustomOption(
        settingsClass,
        "SPACES_WITHIN_OBJECT_LITERAL_BRACES",
        JavaScriptBundle.message("spaces.within.object.literal.braces"),
        CodeStyleSettingsCustomizableOptions.getInstance().SPACES_WITHIN);

      consumer.showCustomOption(
        settingsClass,
        "SPACES_WITHIN_IMPORTS",
        JavaScriptBundle.message("spaces.within.import.braces"),
        CodeStyleSettingsCustomizableOptions.getInstance().SPACES_WITHIN);

      consumer.showCustomOption(
        settingsClass,
        "SPACE_WITHIN_ARRAY_INITIALIZER_BRACKETS",
        JavaScriptBundle.message("spaces.within.array.initializer"),
        CodeStyleSettingsCustomizableOptions.getInstance().SPACES_WITHIN);

      // Renames shared options to JavaScript terms rather than adding new ones, so the values
      // still live in the common settings; each rename only takes effect if that option was shown
      // above.
      consumer.renameStandardOption("SPACE_WITHIN_BRACKETS", JavaScriptBundle.message("spaces.within.indexer.brackets"));
      // The same message is reused for the "before" and "within" call-parenthesis options, and the
      // declaration-parenthesis message is reused likewise; they are told apart only by the group
      // each appears in.
      consumer.renameStandardOption("SPACE_BEFORE_METHOD_CALL_PARENTHESES", JavaScriptBundle.message("js.function.call.parentheses"));
      consumer.renameStandardOption("SPACE_BEFORE_METHOD_PARENTHESES", JavaScriptBundle.message("js.function.declaration.parentheses"));
      consumer.renameStandardOption("SPACE_WITHIN_METHOD_CALL_PARENTHESES", JavaScriptBundle.message("js.function.call.parentheses"));
      consumer.renameStandardOption("SPACE_WITHIN_METHOD_PARENTHESES", JavaScriptBundle.message("js.function.declaration.parentheses"));
      consumer.renameStandardOption("SPACE_BEFORE_METHOD_LBRACE", JavaScriptBundle.message("js.space.before.function.left.brace"));
      // The shared unary operator option is relabeled with the "unary additive" message, while the
      // before/after spacing of logical not gets its own options below.
      consumer.renameStandardOption("SPACE_AROUND_UNARY_OPERATOR", JavaScriptBundle.message("spaces.within.unary.additive"));


      // Arrow function operator spacing joins the standard "around operators" group, so it is
      // listed with the other operator options.
      consumer.showCustomOption(
        settingsClass,
        "SPACE_AROUND_ARROW_FUNCTION_OPERATOR",
        JavaScriptBundle.message("spaces.arrow.function"),
        CodeStyleSettingsCustomizableOptions.getInstance().SPACES_AROUND_OPERATORS);

      // The before and after spacing of logical not are separate custom options, so each side of
      // "!" can be set on its own.
      consumer.showCustomOption(
        settingsClass,
        "SPACE_BEFORE_UNARY_NOT",
        JavaScriptBundle.message("spaces.before.unary.not"),
        CodeStyleSettingsCustomizableOptions.getInstance().SPACES_AROUND_OPERATORS);

      consumer.showCustomOption(
        settingsClass,
        "SPACE_AFTER_UNARY_NOT",
        JavaScriptBundle.message("spaces.after.unary.not"),
        CodeStyleSettingsCustomizableOptions.getInstance().SPACES_AROUND_OPERATORS);

      // Placed with "before parentheses", it covers the parenthesis after async in async arrow
      // functions, which the asyncFoo line of the simple sample shows.
      consumer.showCustomOption(
        settingsClass,
        "SPACE_BEFORE_ASYNC_ARROW_LPAREN",
        JavaScriptBundle.message("spaces.async.arrow.function"),
        CodeStyleSettingsCustomizableOptions.getInstance().SPACES_BEFORE_PARENTHESES);

      // Covers the inside of template literal placeholders such as those in the ConsoleGreeter
      // sample's backtick string.
      consumer.showCustomOption(
        settingsClass,
        "SPACES_WITHIN_INTERPOLATION_EXPRESSIONS",
        JavaScriptBundle.message("spaces.within.interpolation.expressions"),
        CodeStyleSettingsCustomizableOptions.getInstance().SPACES_WITHIN);
    }
    else if (settingsType == SettingsType.BLANK_LINES_SETTINGS) {
      // Blank-line tab: the standard options first, then the method option relabeled, then a
      // separate custom count for functions.
      consumer.showStandardOptions(STANDARD_BLANK_LINES_OPTIONS);
      // The shared method option keeps its stored value and only gets a JavaScript label; blank
      // lines around functions are kept apart in BLANK_LINES_AROUND_FUNCTION.
      consumer.renameStandardOption("BLANK_LINES_AROUND_METHOD", JavaScriptBundle.message("js.blank.lines.around.method"));
      // Functions get their own blank-line count, such as around the nested hello function in the
      // blank-lines sample, instead of reusing the method count.
      consumer.showCustomOption(
        settingsClass,
        "BLANK_LINES_AROUND_FUNCTION",
        JavaScriptBundle.message("js.blank.lines.around.function"),
        CodeStyleSettingsCustomizableOptions.getInstance().BLANK_LINES);
    }
    else if (settingsType == SettingsType.WRAPPING_AND_BRACES_SETTINGS) {
      // Only the exact TypeScriptCodeStyleSettings class gets the enum wrap option; a subclass of
      // it or any other class gets the plain list. ArrayUtil.append is used so the shared
      // STANDARD_WRAPPING_OPTIONS array itself is left as is.
      String[] options = settingsClass == TypeScriptCodeStyleSettings.class
                         ? ArrayUtil.append(STANDARD_WRAPPING_OPTIONS, "ENUM_CONSTANTS_WRAP")
                         : STANDARD_WRAPPING_OPTIONS;
      // With the list shown, the renames and custom options below refer to options that are on the
      // page; ENUM_CONSTANTS_WRAP defaults to 5 in doCustomizeDefaults.
      consumer.showStandardOptions(options);
      // Array initializer options keep their shared storage but take array literal and bracket
      // wording for JavaScript.
      consumer.renameStandardOption("ARRAY_INITIALIZER_WRAP", JavaScriptBundle.message("js.code.style.array.group.name"));
      consumer.renameStandardOption("ARRAY_INITIALIZER_LBRACE_ON_NEXT_LINE", JavaScriptBundle.message("js.array.new.line.after.left.bracket"));
      consumer.renameStandardOption("ARRAY_INITIALIZER_RBRACE_ON_NEXT_LINE", JavaScriptBundle.message("js.array.new.line.before.right.bracket"));
      // The method brace style is relabeled first, because the function expression option below is
      // anchored right after METHOD_BRACE_STYLE.
      consumer.renameStandardOption("METHOD_BRACE_STYLE", JavaScriptBundle.message("js.function.brace.style"));
      // OptionAnchor.AFTER with "METHOD_BRACE_STYLE" puts this option right after the function
      // brace style; it uses the same brace placement labels and values arrays, so both options
      // store brace style the same way.
      consumer.showCustomOption(
        settingsClass,
        "FUNCTION_EXPRESSION_BRACE_STYLE",
        JavaScriptBundle.message("js.function.expression.brace.style"),
        CodeStyleSettingsCustomizableOptions.getInstance().WRAPPING_BRACES,
        CodeStyleSettingsCustomizable.OptionAnchor.AFTER,
        "METHOD_BRACE_STYLE",
        CodeStyleSettingsCustomizableOptions.getInstance().BRACE_PLACEMENT_OPTIONS,
        CodeStyleSettingsCustomizable.BRACE_PLACEMENT_VALUES
      );
      // Parameter, call argument and extends list options are relabeled so the page says function
      // and class where the shared names speak of methods.
      consumer.renameStandardOption("METHOD_PARAMETERS_WRAP", JavaScriptBundle.message("js.function.parameters.wrap"));
      consumer.renameStandardOption("CALL_PARAMETERS_WRAP", JavaScriptBundle.message("js.function.call.wrap"));
      consumer.renameStandardOption("EXTENDS_LIST_WRAP", JavaScriptBundle.message("js.extends.list.wrap"));
      consumer.renameStandardOption("ALIGN_MULTILINE_EXTENDS_LIST", JavaScriptBundle.message("js.align.multiline.extends.list"));
      consumer.renameStandardOption("EXTENDS_KEYWORD_WRAP", JavaScriptBundle.message("js.extends.keyword.wrap"));
      // Reformatting of block comments is a custom option in the comments group, near the shared
      // WRAP_COMMENTS option shown from the standard list.
      consumer.showCustomOption(
        settingsClass,
        "REFORMAT_C_STYLE_COMMENTS",
        JavaScriptBundle.message("js.format.cstyle.comments"),
        CodeStyleSettingsCustomizableOptions.getInstance().WRAPPING_COMMENTS);

      // The object literal category name is used as the title with a null group, giving a wrap
      // dropdown with the standard WRAP_OPTIONS labels and WRAP_VALUES values.
      consumer.showCustomOption(
        settingsClass,
        "OBJECT_LITERAL_WRAP",
        JavaScriptBundle.message("js.code.style.object.literals.category.name"), null,
        CodeStyleSettingsCustomizableOptions.getInstance().WRAP_OPTIONS,
        CodeStyleSettingsCustomizable.WRAP_VALUES);

      // Uses the object literal category name as its group, the same text the wrap option above
      // uses as its title, so the alignment dropdown is shown with that wrap option; labels and
      // values come from the paired arrays declared at the top.
      consumer.showCustomOption(
        settingsClass,
        "ALIGN_OBJECT_PROPERTIES",
        JavaScriptBundle.message("js.code.style.align.caption"),
        JavaScriptBundle.message("js.code.style.object.literals.category.name"),
        getAlignObjectPropertiesOptions(),
        ALIGN_OBJECT_PROPERTIES_VALUES);

      // The var-declaration wrap and alignment follow the same title-then-group pattern as object
      // literals, keyed on the var group name message.
      consumer.showCustomOption(
        settingsClass,
        "VAR_DECLARATION_WRAP",
        JavaScriptBundle.message("js.wrap.settings.var.group.name"), null,
        CodeStyleSettingsCustomizableOptions.getInstance().WRAP_OPTIONS,
        CodeStyleSettingsCustomizable.WRAP_VALUES);

      // Alignment choices come from getAlignVarStatementOptions and ALIGN_VAR_STATEMENT_VALUES, so
      // picking the second label stores 1.
      consumer.showCustomOption(
        settingsClass,
        "ALIGN_VAR_STATEMENTS",
        JavaScriptBundle.message("js.code.style.align.caption"),
        JavaScriptBundle.message("js.wrap.settings.var.group.name"),
        getAlignVarStatementOptions(),
        ALIGN_VAR_STATEMENT_VALUES);

      // Import wrapping follows the same pattern; the alignment option below passes only a title
      // and a group, with no labels or values.
      consumer.showCustomOption(
        settingsClass,
        "IMPORTS_WRAP",
        JavaScriptBundle.message("js.wrap.settings.import"), null,
        CodeStyleSettingsCustomizableOptions.getInstance().WRAP_OPTIONS,
        CodeStyleSettingsCustomizable.WRAP_VALUES);

      // No options or values arrays are given here, unlike the other alignment options above, so
      // it doesn't use the wrap labels or either set of alignment labels.
      consumer.showCustomOption(
        settingsClass,
        "ALIGN_IMPORTS",
        JavaScriptBundle.message("js.code.style.align.from.clause.caption"),
        JavaScriptBundle.message("js.wrap.settings.import"));

      // Shown in the call chain group, next to the standard METHOD_CALL_CHAIN_WRAP and
      // ALIGN_MULTILINE_CHAINED_METHODS options.
      consumer.showCustomOption(
        settingsClass,
        "CHAINED_CALL_DOT_ON_NEW_LINE",
        JavaScriptBundle.message("js.chained.call.dot.on.next.line"),
        CodeStyleSettingsCustomizableOptions.getInstance().WRAPPING_CALL_CHAIN);

      // The four decorator wrap options each get their own top-level wrap dropdown using the
      // standard wrap labels and values, so parameter, class, field and method decorators can each
      // be wrapped differently, as the wrapping sample's class Foo shows.
      consumer.showCustomOption(
        settingsClass,
        "FUNCTION_PARAMETER_DECORATOR_WRAP",
        JavaScriptBundle.message("js.wrap.settings.function.parameter.decorators"), null,
        CodeStyleSettingsCustomizableOptions.getInstance().WRAP_OPTIONS,
        CodeStyleSettingsCustomizable.WRAP_VALUES);

      consumer.showCustomOption(
        settingsClass,
        "CLASS_DECORATOR_WRAP",
        JavaScriptBundle.message("js.wrap.settings.class.decorators"), null,
        CodeStyleSettingsCustomizableOptions.getInstance().WRAP_OPTIONS,
        CodeStyleSettingsCustomizable.WRAP_VALUES);

      consumer.showCustomOption(
        settingsClass,
        "CLASS_FIELD_DECORATOR_WRAP",
        JavaScriptBundle.message("js.wrap.settings.class.field.decorators"), null,
        CodeStyleSettingsCustomizableOptions.getInstance().WRAP_OPTIONS,
        CodeStyleSettingsCustomizable.WRAP_VALUES);

      consumer.showCustomOption(
        settingsClass,
        "CLASS_METHOD_DECORATOR_WRAP",
        JavaScriptBundle.message("js.wrap.settings.class.method.decorators"), null,
        CodeStyleSettingsCustomizableOptions.getInstance().WRAP_OPTIONS,
        CodeStyleSettingsCustomizable.WRAP_VALUES);
    }
    else if (settingsType == SettingsType.COMMENTER_SETTINGS) {
      // The commenter names are taken from the CommenterOption enum with name(), so the strings
      // always match the enum constants rather than being typed by hand.
      consumer.showStandardOptions(new String[]{
        CodeStyleSettingsCustomizable.CommenterOption.LINE_COMMENT_AT_FIRST_COLUMN.name(),
        CodeStyleSettingsCustomizable.CommenterOption.LINE_COMMENT_ADD_SPACE.name(),
        CodeStyleSettingsCustomizable.CommenterOption.BLOCK_COMMENT_AT_FIRST_COLUMN.name(),
        CodeStyleSettingsCustomizable.CommenterOption.BLOCK_COMMENT_ADD_SPACE.name()
      });
    }
  }

  /**
   * Adds the type-annotation spacing options, always bound to JSCodeStyleSettings and grouped
   * under the Flow category label; it does nothing for any tab but spacing.
   */
  private static void addFlowSpecificSettings(@NotNull CodeStyleSettingsCustomizable consumer, @NotNull SettingsType settingsType) {
    if (settingsType == SettingsType.SPACING_SETTINGS) {
      // Each option uses the four-argument overload with just a title and a group, and
      // getFlowCategoryName is called for every option, so all four share one group label.
      consumer.showCustomOption(JSCodeStyleSettings.class, "SPACE_BEFORE_TYPE_COLON",
                                JavaScriptBundle.message("space.before.type.colon"),
                                getFlowCategoryName());

      consumer.showCustomOption(JSCodeStyleSettings.class, "SPACE_AFTER_TYPE_COLON",
                                JavaScriptBundle.message("space.after.type.colon"),
                                getFlowCategoryName());

      consumer.showCustomOption(JSCodeStyleSettings.class, "SPACES_WITHIN_OBJECT_TYPE_BRACES",
                                JavaScriptBundle.message("spaces.within.object.type.braces"),
                                getFlowCategoryName());

      consumer.showCustomOption(JSCodeStyleSettings.class, "SPACES_WITHIN_UNION_TYPES",
                                JavaScriptBundle.message("spaces.within.union.and.intersection"),
                                getFlowCategoryName());
    }
  }

  /**
   * The framework hook just delegates to the static method, so the same defaults can be applied to
   * settings objects without a provider instance.
   */
  @Override
  protected void customizeDefaults(@NotNull CommonCodeStyleSettings commonSettings, @NotNull CommonCodeStyleSettings.IndentOptions indentOptions) {
    doCustomizeDefaults(commonSettings, indentOptions);
  }

  /**
   * Overwrites a few shared defaults for JavaScript; it changes the objects passed in, and any
   * setting not assigned here keeps the value it already had.
   */
  public static void doCustomizeDefaults(@NotNull CommonCodeStyleSettings commonSettings, @NotNull CommonCodeStyleSettings.IndentOptions indentOptions) {
    // Continuation lines, such as the wrapped call arguments in the indents sample, are indented 4
    // columns by default.
    indentOptions.CONTINUATION_INDENT_SIZE = 4;

    // Line comments made by the commenter are indented with the code and start with a space
    // instead of being put at column 0.
    commonSettings.LINE_COMMENT_AT_FIRST_COLUMN = false;
    commonSettings.LINE_COMMENT_ADD_SPACE = true;
    // wrap on every item, as needed
    commonSettings.ENUM_CONSTANTS_WRAP = 5;
  }

  /**
   * Names of shared spacing options to show; each must match a field name of the common settings,
   * and the order here is the order passed to showStandardOptions.
   */
  public static final String[] STANDARD_SPACING_OPTIONS = new String[]{
    "SPACE_AFTER_COLON",
    "SPACE_AFTER_COMMA",
    "SPACE_AFTER_QUEST",
    "SPACE_AROUND_ADDITIVE_OPERATORS",
    "SPACE_AROUND_ASSIGNMENT_OPERATORS",
    "SPACE_AROUND_BITWISE_OPERATORS",
    "SPACE_AROUND_BITWISE_OPERATORS",
    "SPACE_AROUND_EQUALITY_OPERATORS",
    "SPACE_AROUND_LOGICAL_OPERATORS",
    "SPACE_AROUND_MULTIPLICATIVE_OPERATORS",
    "SPACE_AROUND_RELATIONAL_OPERATORS",
    "SPACE_BEFORE_CATCH_LBRACE",
    "SPACE_BEFORE_COLON",
    "SPACE_BEFORE_COMMA",
    "SPACE_BEFORE_ELSE_LBRACE",
    "SPACE_BEFORE_FINALLY_LBRACE",
    "SPACE_BEFORE_FOR_LBRACE",
    "SPACE_BEFORE_FOR_PARENTHESES",
    "SPACE_BEFORE_IF_LBRACE",
    "SPACE_BEFORE_IF_PARENTHESES",
    "SPACE_BEFORE_METHOD_CALL_PARENTHESES",
    "SPACE_BEFORE_METHOD_LBRACE",
    "SPACE_BEFORE_METHOD_PARENTHESES",
    "SPACE_BEFORE_QUEST",
    "SPACE_BEFORE_SEMICOLON",
    "SPACE_BEFORE_SWITCH_LBRACE",
    "SPACE_BEFORE_SWITCH_PARENTHESES",
    "SPACE_BEFORE_TRY_LBRACE",
    "SPACE_BEFORE_TYPE",
    "SPACE_BEFORE_WHILE_LBRACE",
    "SPACE_BEFORE_WHILE_PARENTHESES",
    "SPACE_WITHIN_CATCH_PARENTHESES",
    "SPACE_WITHIN_FOR_PARENTHESES",
    "SPACE_WITHIN_IF_PARENTHESES",
    "SPACE_WITHIN_METHOD_CALL_PARENTHESES",
    "SPACE_WITHIN_METHOD_PARENTHESES",
    "SPACE_WITHIN_SWITCH_PARENTHESES",
    "SPACE_WITHIN_WHILE_PARENTHESES",
    "SPACE_WITHIN_PARENTHESES",
    "SPACE_WITHIN_BRACKETS",
    "SPACE_BEFORE_CATCH_PARENTHESES",
    "SPACE_AROUND_SHIFT_OPERATORS",
    "SPACE_AROUND_UNARY_OPERATOR",
    "SPACE_BEFORE_DO_LBRACE",
    "SPACE_BEFORE_WHILE_KEYWORD",
    "SPACE_BEFORE_ELSE_KEYWORD",
    "SPACE_BEFORE_CATCH_KEYWORD",
    "SPACE_BEFORE_FINALLY_KEYWORD"
  };

  /**
   * Shared blank-line options shown on the blank-line tab; BLANK_LINES_AROUND_METHOD among them is
   * relabeled after it is shown.
   */
  public static final String[] STANDARD_BLANK_LINES_OPTIONS = new String[]{
    "KEEP_BLANK_LINES_IN_CODE",
    "BLANK_LINES_AFTER_IMPORTS",
    "BLANK_LINES_AROUND_FIELD",
    "BLANK_LINES_AROUND_METHOD",
    "BLANK_LINES_AROUND_CLASS"
  };

  /**
   * Shared wrapping and brace options shown on the wrapping tab; the TypeScript class gets
   * ENUM_CONSTANTS_WRAP added to a copy of this array.
   */
  public static final String[] STANDARD_WRAPPING_OPTIONS = new String[]{
    "RIGHT_MARGIN",
    "WRAP_ON_TYPING",
    "KEEP_LINE_BREAKS",
    "KEEP_FIRST_COLUMN_COMMENT",
    "KEEP_SIMPLE_BLOCKS_IN_ONE_LINE",
    "KEEP_SIMPLE_METHODS_IN_ONE_LINE",
    "BRACE_STYLE",
    "METHOD_BRACE_STYLE",
    "METHOD_PARAMETERS_WRAP",
    "METHOD_PARAMETERS_LPAREN_ON_NEXT_LINE",
    "METHOD_PARAMETERS_RPAREN_ON_NEXT_LINE",
    "ALIGN_MULTILINE_PARAMETERS",
    "CALL_PARAMETERS_WRAP",
    "CALL_PARAMETERS_LPAREN_ON_NEXT_LINE",
    "CALL_PARAMETERS_RPAREN_ON_NEXT_LINE",
    "ALIGN_MULTILINE_PARAMETERS_IN_CALLS",
    "METHOD_CALL_CHAIN_WRAP",
    "ALIGN_MULTILINE_CHAINED_METHODS",
    "PREFER_PARAMETERS_WRAP",
    "IF_BRACE_FORCE",
    "ELSE_ON_NEW_LINE",
    "FOR_STATEMENT_WRAP",
    "ALIGN_MULTILINE_FOR",
    "FOR_STATEMENT_LPAREN_ON_NEXT_LINE",
    "FOR_STATEMENT_RPAREN_ON_NEXT_LINE",
    "FOR_BRACE_FORCE",
    "WHILE_BRACE_FORCE",
    "DOWHILE_BRACE_FORCE",
    "WHILE_ON_NEW_LINE",
    "INDENT_CASE_FROM_SWITCH",
    "CATCH_ON_NEW_LINE",
    "BINARY_OPERATION_WRAP",
    "BINARY_OPERATION_SIGN_ON_NEXT_LINE",
    "ALIGN_MULTILINE_BINARY_OPERATION",
    "PARENTHESES_EXPRESSION_LPAREN_WRAP",
    "PARENTHESES_EXPRESSION_RPAREN_WRAP",
    "ASSIGNMENT_WRAP", "PLACE_ASSIGNMENT_SIGN_ON_NEXT_LINE",
    "ALIGN_MULTILINE_TERNARY_OPERATION",
    "TERNARY_OPERATION_WRAP",
    "TERNARY_OPERATION_SIGNS_ON_NEXT_LINE",
    "ALIGN_MULTILINE_ARRAY_INITIALIZER_EXPRESSION",
    "ARRAY_INITIALIZER_WRAP",
    "ARRAY_INITIALIZER_LBRACE_ON_NEXT_LINE",
    "ARRAY_INITIALIZER_RBRACE_ON_NEXT_LINE",
    "SPECIAL_ELSE_IF_TREATMENT",
    "FINALLY_ON_NEW_LINE",
    "WRAP_COMMENTS",
    "EXTENDS_LIST_WRAP",
    "ALIGN_MULTILINE_EXTENDS_LIST",
    "EXTENDS_KEYWORD_WRAP",
    "CLASS_BRACE_STYLE"
  };


  /**
   * Preview for tabs without their own sample; it is left unformatted on purpose, with odd
   * indentation and missing spaces, so changes to general options are visible.
   */
  public static final String GENERAL_CODE_SAMPLE = "import {Component} from 'react'\n" +
                                                   "\n" +
                                                   "function foo(){\n" +
                                                   "  ct(a,b)\n" +
                                                   "\n" +
                                                   "\n" +
                                                   "  c0=c0+1\n" +
                                                   "   if (c0 >= 2)cl0.left=-100\n" +
                                                   "  TC=TC+1\n" +
                                                   "  if (Fm >= Fl){Fm=Fl}\n" +
                                                   "  while (TC != Bl){Bo+=1;x++}\n" +
                                                   "  if (Bo >= 1){\n" +
                                                   "   x=x-5\n" +
                                                   "   if (x >= 0){\n" +
                                                   "    if (s!=\"C\") return\n" +
                                                   "   }\n" +
                                                   "   if (x == 0){\n" +
                                                   "    if (x <= 0){\n" +
                                                   "     if (s!=\"C\"){\n" +
                                                   "      x=1\n" +
                                                   "     }else{\n" +
                                                   "      x=10\n" +
                                                   "     }\n" +
                                                   "    }\n" +
                                                   "   }\n" +
                                                   "   x=0\n" +
                                                   "   for (x1=0; x1<10; x1++) if (EX[x1] >= -50){x=1}\n" +
                                                   "   if (x == 0) B(\"a\",\"b\")\n" +
                                                   "  }\n" +
                                                   "}";

  /**
   * The wrapping preview is built with long lines, decorators, chained calls and var lists; with
   * the right margin of 40 used for this tab, most of these lines exceed the margin, so wrap
   * options visibly change the preview.
   */
  public static final String WRAPPING_CODE_SAMPLE = "import {Component} from 'react'\n" +
                                                    "import {Rx} from 'rxjs/Observable'\n" +
                                                    "import {property1, property2, property3} from './myModule.js'\n" +
                                                    "\n" +
                                                    "@ClassDecorator(param1, param2)\n" +
                                                    "@ClassDecoratorExt\n" +
                                                    "class Foo extends BarComponent implements BazService, QuuxProvider {\n" +
                                                    "\n" +
                                                    "    @MethodDecorator(param1) @MethodDecoratorExt\n" +
                                                    "    foo(@ParamDecoratorExt @Deprecated prop1, @ParamDecoratorExt(property1) prop2) {}\n" +
                                                    "\n" +
                                                    "    @FieldDecorator\n" +
                                                    "    @FieldDecoratorExt\n" +
                                                    "    field1 = 1;\n" +
                                                    "}\n" +
                                                    "\n" +
                                                    "function buzz() { return 0; }\n" +
                                                    "var x = 1, y = 2, foregroundColor = 'transparent', highlightColor = 'lime', font = 'Arial';\n" +
                                                    "/*\n" +
                                                    " Multiline\n" +
                                                    "   C-style\n" +
                                                    "     Comment\n" +
                                                    " */\n" +
                                                    "var myLink  = {img: \"btn.gif\"},\n" +
                                                    "    local   = true,\n" +
                                                    "    initial = -1;\n" +
                                                    "width = 400\n" +
                                                    "height = 300\n" +
                                                    "\n" +
                                                    "var foo = {\n" +
                                                    "    numbers:['one', 'two', 'three', 'four', 'five', 'six'],\n" +
                                                    "    data : {a:{id: 123, type: \"String\", isAvailable: true},\n" +
                                                    "b:{id: 456, type:\"Int\"}},\n" +
                                                    "// fBar : function (x,y);\n" +
                                                    "    fOne:function(a, b, c, d, e, f, g, h) {\n" +
                                                    "        var x = a + b + c + d + e + f + g + h;\n" +
                                                    "        fTwo(a, b, c, fThree(d, e, f, g, h));\n" +
                                                    "        var z = a == 'Some string' ? 'yes' : 'no';\n" +
                                                    "        z = a == 10 ? 'yes' : 'no';\n" +
                                                    "        var colors = ['red', 'green', 'blue', 'black', 'white', 'gray'];\n" +
                                                    "        for (j = 0; j < 2; j ++) i = a;" +
                                                    "        for (var i = 0; i < colors.length; i++)\n" +
                                                    "             var colorString = this.numbers[i];\n" +
                                                    "    },\n" +
                                                    "\n" +
                                                    " chainedCallSample: function(a,b,c,d,e,f) {\n" +
                                                    "        chainRoot.firstCall(a,b,c,d,e,f,g).secondCall(a,b,c,d).thirdCall(a,b,c,d).fourthCall().q(a).r(a,b).s();\n" +
                                                    "        chainRoot.x().y()\n" +
                                                    "        .z();" +
                                                    "     },\n" +
                                                    " callArgumentsSample: function () {\n" +
                                                    "    this.fTwo(\"one\", \"two\", \"three\", \"four\");\n" +
                                                    "    this.fThree({\n" +
                                                    "      strA: 'a',\n" +
                                                    "      strB: 'b',\n" +
                                                    "      strC: 'c',\n" +
                                                    "      strD: 'd'\n" +
                                                    "    }, 'strE');\n" +
                                                    "    [1, 2, 3].reduce(function (previousValue, currentValue) {\n" +
                                                    "      return previousValue + currentValue;\n" +
                                                    "    }, 10);\n" +
                                                    "  },\n" +
                                                    "    /**\n" +
                                                    "     * Function JSDoc. Long lines can be wrapped with 'Comments'/'Wrap at right margin' option\n" +
                                                    "     * @param {string} a Parameter A description.\n" +
                                                    "     * @param {string} b Parameter B description. Can extend beyond the right margin.\n" +
                                                    "     */\n" +
                                                    "    fTwo:function(a, b, c, d) {\n" +
                                                    "        foo(a, b, c, d); // Line comment which can be wrapped if long.\n" +
                                                    "        if (true)\n" +
                                                    "            return c;\n" +
                                                    "        if (a == 'one' && (b == 'two' || c == 'three')) {\n" +
                                                    "            return a + b + c + d;\n" +
                                                    "        } else return strD;\n" +
                                                    "        if (a == 'one') {\n" +
                                                    "            return 1;\n" +
                                                    "        }\n" +
                                                    "        else if(a == 'two') {\n" +
                                                    "            return 2;\n" +
                                                    "        }\n" +
                                                    "        var number = -10;\n" +
                                                    "        while (x < 0) {\n" +
                                                    "            number = number + 1;\n" +
                                                    "        }\n" +
                                                    "        do {\n" +
                                                    "            number = number + 1;\n" +
                                                    "        } while (number < 10);\n" +
                                                    "        return d;\n" +
                                                    "    },\n" +
                                                    "\n" +
                                                    "    fThree:function({strA, strB, strC, strD}, strE) {\n" +
                                                    "        var number = prompt(\"Enter a number:\", 0);\n" +
                                                    "        switch (number) {\n" +
                                                    "            case 0 :\n" +
                                                    "                alert(\"Zero\");\n" +
                                                    "                break;\n" +
                                                    "            case 1:\n" +
                                                    "                alert(\"One\");\n" +
                                                    "                break;\n" +
                                                    "        }\n" +
                                                    "        try {\n" +
                                                    "            a[2]= 10;\n" +
                                                    "        }\n" +
                                                    "        catch(e) {\n" +
                                                    "            alert(\"Failure: \" + e.message);\n" +
                                                    "        }\n" +
                                                    "        return strA + strB + strC + strD + strE;\n" +
                                                    "    }\n" +
                                                    "};";

  /**
   * Blank-lines preview with a class holding fields, methods, a nested function and two
   * consecutive empty lines, so blank-line and keep-blank-lines counts each have something to act
   * on.
   */
  public static final String BLANK_LINES_CODE_SAMPLE = "/**\n" +
                                                       " * This is a sample file\n" +
                                                       " */\n" +
                                                       "import {Component} from 'React'\n" +
                                                       "import {add, subtract} from 'utils';\n" +
                                                       "class Foo {\n" +
                                                       "    field1 = 1;\n" +
                                                       "    field2 = 2;\n" +
                                                       "    foo() {\n" +
                                                       "        console.log('foo')\n" +
                                                       "    }\n" +
                                                       "    static bar() {\n" +
                                                       "        function hello(n) {\n" +
                                                       "            console.log('hello ' + n)\n" +
                                                       "        }\n" +
                                                       "        var x = 1;\n" +
                                                       "\n" +
                                                       "\n" +
                                                       "        while (x < 10) {\n" +
                                                       "            hello(x)\n" +
                                                       "        }\n" +
                                                       "    }\n" +
                                                       "}";

  /**
   * Private because it is only used joined with the simple spacing sample; it covers the
   * ES6-specific spacing options such as arrows, generators, rest elements and template
   * placeholders.
   */
  private static final String ES6_SPACING_CODE_SAMPLE = "import {Component} from 'react'\n" +
                                                         "export class Greeter {\n" +
                                                         "    greetNTimes(to, {from, times}) {\n" +
                                                         "        return range(times).map(item => this.greet(to, from))\n" +
                                                         "    }\n" +
                                                         "}\n" +
                                                         "\n" +
                                                         "export class ConsoleGreeter extends Greeter {\n" +
                                                         "    greet(to, from) {\n" +
                                                         "        return `Hello, ${to} from ${from.join(',')}`\n" +
                                                         "    }\n" +
                                                         "}\n" +
                                                         "\n" +
                                                         "export class ReactGreeter extends Greeter {\n" +
                                                         "    greet(to, from) {\n" +
                                                         "        return (<div className=\"greeting\">\n" +
                                                         "            Hello, {to} from\n" +
                                                         "            {from.map(name => <Name>{name}</Name>)}\n" +
                                                         "        </div>)\n" +
                                                         "    }\n" +
                                                         "}\n" +
                                                         "\n" +
                                                         "new ConsoleGreeter().greetNTimes('World', {name: ['Webstorm'], times: 3})\n" +
                                                         "function *fibonacci(current = 1, next = 1) {\n" +
                                                         "    yield current;\n" +
                                                         "    yield *fibonacci(next, current + next);\n" +
                                                         "}\n" +
                                                         "\n" +
                                                         "let [first, second, ...rest] = take(fibonacci(), 10)\n";


  /**
   * Traditional statements whose spacing the standard options cover, such as commas in calls,
   * colons in object literals and spaces before keywords and parentheses.
   */
  public static final String SIMPLE_SPACING_CODE_SAMPLE = "function foo(x,y,z) {\n" +
                                                          "    var i = 0;\n" +
                                                          "    var x = {0:\"zero\",1:\"one\"};\n" +
                                                          "    var a = [0,1,2];\n" +
                                                          "    var foo = function () {}\n" +
                                                          "    var asyncFoo = async (x, y, z) => { }\n" +
                                                          "    var v = x.map( s => s.length );\n" +
                                                          "    if (!i > 10) {\n" +
                                                          "        for (var j = 0; j < 10; j++) {\n" +
                                                          "            switch (j) {\n" +
                                                          "                case 0:\n" +
                                                          "                    value = \"zero\";\n" +
                                                          "                    break;\n" +
                                                          "                case 1:\n" +
                                                          "                    value = \"one\";\n" +
                                                          "                    break;\n" +
                                                          "            }\n" +
                                                          "            var c = j > 5 ? \"GT 5\" : \"LE 5\";\n" +
                                                          "        }\n" +
                                                          "    } else {\n" +
                                                          "        var j = 0;\n" +
                                                          "        try {\n" +
                                                          "            while (j < 10) {\n" +
                                                          "                if (i == j || j > 5) {\n" +
                                                          "                    a[j] = i + j * 12;\n" +
                                                          "                }\n" +
                                                          "                i = (j << 2) & 4;\n" +
                                                          "                j++;\n" +
                                                          "            }\n" +
                                                          "            do {\n" +
                                                          "                j--;\n" +
                                                          "            } while (j > 0)\n" +
                                                          "        } catch (e) {\n" +
                                                          "            alert(\"Failure: \" + e.message);\n" +
                                                          "        } finally {\n" +
                                                          "            reset(a,i);\n" +
                                                          "        }\n" +
                                                          "    }\n" +
                                                          "}";

  /**
   * Short indent preview built around a call with multi-line arguments and a chained call, so
   * continuation indent changes show at once.
   */
  public static final String INDENTS_CODE_SAMPLE = "foo(\n" +
                                                   "        \"demo\",\n" +
                                                   "        {\n" +
                                                   "            title:\"Demo\",\n" +
                                                   "            width:100\n" +
                                                   "        },\n" +
                                                   "        function() {\n" +
                                                   "            object.firstCall({\n" +
                                                   "            a:'a',\n" +
                                                   "            b:'b'})\n" +
                                                   "            .secondCall();\n" +
                                                   "        }\n" +
                                                   ");";

  /**
   * Returns a new JavaScript indent editor on each call instead of the default one; the argument
   * passed is null.
   */
  @Override
  public IndentOptionsEditor getIndentOptionsEditor() {
    return new JSIndentOptionsEditor(null);
  }

  /**
   * Creates the per-settings JavaScript options object that the custom options registered above
   * are read from and written to.
   */
  @Override
  public @Nullable CustomCodeStyleSettings createCustomSettings(@NotNull CodeStyleSettings settings) {
    return new JSCodeStyleSettings(settings);
  }

  /**
   * Builds the page that edits modelSettings, with baseSettings as the second argument to
   * JSCodeStyleConfigurable.
   */
  @Override
  public @NotNull CodeStyleConfigurable createConfigurable(@NotNull CodeStyleSettings baseSettings, @NotNull CodeStyleSettings modelSettings) {
    return new JSCodeStyleConfigurable(baseSettings, modelSettings);
  }

  /**
   * Only the wrapping tab overrides the preview margin; every other tab uses the superclass value.
   */
  @Override
  public int getRightMargin(@NotNull SettingsType settingsType) {
    if (settingsType == SettingsType.WRAPPING_AND_BRACES_SETTINGS) {
      // A narrow margin makes the wrapping sample's long lines exceed it, so wrap options show
      // their effect in the preview.
      return 40;
    }
    return super.getRightMargin(settingsType);
  }

  /**
   * Gives the localized group label that addFlowSpecificSettings attaches to every Flow spacing
   * option.
   */
  public static @NlsContexts.Label String getFlowCategoryName() {
    return JavaScriptBundle.message("js.spaces.in.flow.category");
  }

  /**
   * Returning true tells the framework JavaScript stores keep-line-breaks in the common
   * KEEP_LINE_BREAKS option, which is in STANDARD_WRAPPING_OPTIONS.
   */
  @Override
  public boolean usesCommonKeepLineBreaks() {
    return true;
  }
}
