// Stand-in for the host platform: the code style options every language shares, held per language, with the
// language's indent options.
package com.intellij.psi.codeStyle;

import com.intellij.lang.Language;
import com.intellij.psi.codeStyle.arrangement.std.StdArrangementSettings;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Properties;

/**
 * Holds one language's common code style options as public fields, which OptionFields copies,
 * reads and writes by reflection, together with one IndentOptions object and optional arrangement
 * rules. Only part of the platform class's option fields is declared here.
 */
public class CommonCodeStyleSettings {
  public static final int DO_NOT_WRAP = 0;
  public static final int WRAP_AS_NEEDED = 1;
  public static final int WRAP_ALWAYS = 2;
  public static final int WRAP_ON_EVERY_ITEM = 4;

  public static final int DO_NOT_FORCE = 0;
  public static final int FORCE_BRACES_IF_MULTILINE = 1;
  public static final int FORCE_BRACES_ALWAYS = 3;

  public static final int END_OF_LINE = 1;
  public static final int NEXT_LINE = 2;
  public static final int NEXT_LINE_SHIFTED = 3;
  public static final int NEXT_LINE_SHIFTED2 = 4;
  public static final int NEXT_LINE_IF_WRAPPED = 5;

  /**
   * Only four indent options are declared here; the platform's class has more, such as smart tabs
   * and label indentation.
   */
  public static class IndentOptions implements Cloneable {
    public int INDENT_SIZE = 4;
    public int CONTINUATION_INDENT_SIZE = 8;
    public int TAB_SIZE = 4;
    public boolean USE_TAB_CHARACTER = false;

    @Override
    public IndentOptions clone() {
      try {
        return (IndentOptions)super.clone();
      }
      catch (CloneNotSupportedException e) {
        throw new IllegalStateException(e);
      }
    }
  }

  private final Language myLanguage;
  private IndentOptions myIndentOptions = new IndentOptions();
  private @Nullable StdArrangementSettings myArrangementSettings;

  /** -1: the right margin of the whole CodeStyleSettings. */
  public int RIGHT_MARGIN = -1;
  public boolean WRAP_ON_TYPING = false;
  public boolean WRAP_COMMENTS = false;

  public boolean LINE_COMMENT_AT_FIRST_COLUMN = true;
  public boolean LINE_COMMENT_ADD_SPACE = false;
  public boolean BLOCK_COMMENT_AT_FIRST_COLUMN = true;
  public boolean BLOCK_COMMENT_ADD_SPACE = false;

  public boolean KEEP_LINE_BREAKS = true;
  public boolean KEEP_FIRST_COLUMN_COMMENT = true;
  public boolean KEEP_SIMPLE_BLOCKS_IN_ONE_LINE = false;
  public boolean KEEP_SIMPLE_METHODS_IN_ONE_LINE = false;
  public int KEEP_BLANK_LINES_IN_CODE = 2;

  public int BLANK_LINES_AFTER_IMPORTS = 1;
  public int BLANK_LINES_AROUND_CLASS = 1;
  public int BLANK_LINES_AROUND_FIELD = 0;
  public int BLANK_LINES_AROUND_METHOD = 1;
  public int BLANK_LINES_AROUND_FIELD_IN_INTERFACE = 0;
  public int BLANK_LINES_AROUND_METHOD_IN_INTERFACE = 0;

  public int BRACE_STYLE = END_OF_LINE;
  public int CLASS_BRACE_STYLE = END_OF_LINE;
  public int METHOD_BRACE_STYLE = END_OF_LINE;
  public int IF_BRACE_FORCE = DO_NOT_FORCE;
  public int FOR_BRACE_FORCE = DO_NOT_FORCE;
  public int WHILE_BRACE_FORCE = DO_NOT_FORCE;
  public int DOWHILE_BRACE_FORCE = DO_NOT_FORCE;
  public boolean ELSE_ON_NEW_LINE = false;
  public boolean WHILE_ON_NEW_LINE = false;
  public boolean CATCH_ON_NEW_LINE = false;
  public boolean FINALLY_ON_NEW_LINE = false;
  public boolean SPECIAL_ELSE_IF_TREATMENT = true;
  public boolean INDENT_CASE_FROM_SWITCH = true;

  public int METHOD_PARAMETERS_WRAP = DO_NOT_WRAP;
  public boolean METHOD_PARAMETERS_LPAREN_ON_NEXT_LINE = false;
  public boolean METHOD_PARAMETERS_RPAREN_ON_NEXT_LINE = false;
  public boolean ALIGN_MULTILINE_PARAMETERS = true;
  public int CALL_PARAMETERS_WRAP = DO_NOT_WRAP;
  public boolean CALL_PARAMETERS_LPAREN_ON_NEXT_LINE = false;
  public boolean CALL_PARAMETERS_RPAREN_ON_NEXT_LINE = false;
  public boolean ALIGN_MULTILINE_PARAMETERS_IN_CALLS = false;
  public boolean PREFER_PARAMETERS_WRAP = false;
  public int METHOD_CALL_CHAIN_WRAP = DO_NOT_WRAP;
  public boolean ALIGN_MULTILINE_CHAINED_METHODS = false;
  public int FOR_STATEMENT_WRAP = DO_NOT_WRAP;
  public boolean FOR_STATEMENT_LPAREN_ON_NEXT_LINE = false;
  public boolean FOR_STATEMENT_RPAREN_ON_NEXT_LINE = false;
  public boolean ALIGN_MULTILINE_FOR = true;
  public int BINARY_OPERATION_WRAP = DO_NOT_WRAP;
  public boolean BINARY_OPERATION_SIGN_ON_NEXT_LINE = false;
  public boolean ALIGN_MULTILINE_BINARY_OPERATION = false;
  public boolean PARENTHESES_EXPRESSION_LPAREN_WRAP = false;
  public boolean PARENTHESES_EXPRESSION_RPAREN_WRAP = false;
  public boolean ALIGN_MULTILINE_PARENTHESIZED_EXPRESSION = false;
  public int ASSIGNMENT_WRAP = DO_NOT_WRAP;
  public boolean PLACE_ASSIGNMENT_SIGN_ON_NEXT_LINE = false;
  public int TERNARY_OPERATION_WRAP = DO_NOT_WRAP;
  public boolean TERNARY_OPERATION_SIGNS_ON_NEXT_LINE = false;
  public boolean ALIGN_MULTILINE_TERNARY_OPERATION = false;
  public int ARRAY_INITIALIZER_WRAP = DO_NOT_WRAP;
  public boolean ARRAY_INITIALIZER_LBRACE_ON_NEXT_LINE = false;
  public boolean ARRAY_INITIALIZER_RBRACE_ON_NEXT_LINE = false;
  public boolean ALIGN_MULTILINE_ARRAY_INITIALIZER_EXPRESSION = false;
  public int EXTENDS_LIST_WRAP = DO_NOT_WRAP;
  public int EXTENDS_KEYWORD_WRAP = DO_NOT_WRAP;
  public boolean ALIGN_MULTILINE_EXTENDS_LIST = false;
  public int ENUM_CONSTANTS_WRAP = DO_NOT_WRAP;

  public boolean SPACE_AROUND_ASSIGNMENT_OPERATORS = true;
  public boolean SPACE_AROUND_LOGICAL_OPERATORS = true;
  public boolean SPACE_AROUND_EQUALITY_OPERATORS = true;
  public boolean SPACE_AROUND_RELATIONAL_OPERATORS = true;
  public boolean SPACE_AROUND_BITWISE_OPERATORS = true;
  public boolean SPACE_AROUND_ADDITIVE_OPERATORS = true;
  public boolean SPACE_AROUND_MULTIPLICATIVE_OPERATORS = true;
  public boolean SPACE_AROUND_SHIFT_OPERATORS = true;
  public boolean SPACE_AROUND_UNARY_OPERATOR = false;
  public boolean SPACE_AFTER_COMMA = true;
  public boolean SPACE_BEFORE_COMMA = false;
  public boolean SPACE_BEFORE_SEMICOLON = false;
  public boolean SPACE_BEFORE_QUEST = true;
  public boolean SPACE_AFTER_QUEST = true;
  public boolean SPACE_BEFORE_COLON = true;
  public boolean SPACE_AFTER_COLON = true;
  public boolean SPACE_BEFORE_TYPE = false;
  public boolean SPACE_WITHIN_PARENTHESES = false;
  public boolean SPACE_WITHIN_METHOD_CALL_PARENTHESES = false;
  public boolean SPACE_WITHIN_METHOD_PARENTHESES = false;
  public boolean SPACE_WITHIN_IF_PARENTHESES = false;
  public boolean SPACE_WITHIN_WHILE_PARENTHESES = false;
  public boolean SPACE_WITHIN_FOR_PARENTHESES = false;
  public boolean SPACE_WITHIN_CATCH_PARENTHESES = false;
  public boolean SPACE_WITHIN_SWITCH_PARENTHESES = false;
  public boolean SPACE_WITHIN_BRACKETS = false;
  public boolean SPACE_BEFORE_METHOD_CALL_PARENTHESES = false;
  public boolean SPACE_BEFORE_METHOD_PARENTHESES = false;
  public boolean SPACE_BEFORE_IF_PARENTHESES = true;
  public boolean SPACE_BEFORE_WHILE_PARENTHESES = true;
  public boolean SPACE_BEFORE_FOR_PARENTHESES = true;
  public boolean SPACE_BEFORE_CATCH_PARENTHESES = true;
  public boolean SPACE_BEFORE_SWITCH_PARENTHESES = true;
  public boolean SPACE_BEFORE_METHOD_LBRACE = true;
  public boolean SPACE_BEFORE_IF_LBRACE = true;
  public boolean SPACE_BEFORE_ELSE_LBRACE = true;
  public boolean SPACE_BEFORE_WHILE_LBRACE = true;
  public boolean SPACE_BEFORE_FOR_LBRACE = true;
  public boolean SPACE_BEFORE_DO_LBRACE = true;
  public boolean SPACE_BEFORE_SWITCH_LBRACE = true;
  public boolean SPACE_BEFORE_TRY_LBRACE = true;
  public boolean SPACE_BEFORE_CATCH_LBRACE = true;
  public boolean SPACE_BEFORE_FINALLY_LBRACE = true;
  public boolean SPACE_BEFORE_ELSE_KEYWORD = true;
  public boolean SPACE_BEFORE_WHILE_KEYWORD = true;
  public boolean SPACE_BEFORE_CATCH_KEYWORD = true;
  public boolean SPACE_BEFORE_FINALLY_KEYWORD = true;

  public CommonCodeStyleSettings(@NotNull Language language) {
    myLanguage = language;
  }

  public @NotNull Language getLanguage() {
    return myLanguage;
  }

  public @Nullable IndentOptions getIndentOptions() {
    // Never null in this stub, since the field starts with default indent options; the platform's
    // version returns null until indent options are set up.
    return myIndentOptions;
  }

  /** The rules the rearranger of this language orders entries by; null means its defaults. */
  public @Nullable StdArrangementSettings getArrangementSettings() {
    return myArrangementSettings;
  }

  public void setArrangementSettings(@Nullable StdArrangementSettings settings) {
    myArrangementSettings = settings;
  }

  /** Takes every option, the indent options and the arrangement rules of another language's settings. */
  public void copyFrom(@NotNull CommonCodeStyleSettings source) {
    OptionFields.copy(source, this);
    OptionFields.copy(source.myIndentOptions, myIndentOptions);
    myArrangementSettings = source.myArrangementSettings;
  }

  public @NotNull CommonCodeStyleSettings clone(@NotNull Language language) {
    CommonCodeStyleSettings copy = new CommonCodeStyleSettings(language);
    copy.copyFrom(this);
    copy.myIndentOptions = myIndentOptions.clone();
    return copy;
  }

  /**
   * Reads Properties keys of the form languageID.FIELD, with indent options under
   * languageID.indent.FIELD, where the platform's class reads an XML element. A missing key leaves
   * its field unchanged.
   */
  void readExternal(@NotNull Properties source) {
    String prefix = myLanguage.getID() + ".";
    OptionFields.read(this, prefix, source);
    OptionFields.read(myIndentOptions, prefix + "indent.", source);
  }

  void writeExternal(@NotNull Properties target) {
    String prefix = myLanguage.getID() + ".";
    OptionFields.write(this, prefix, target);
    OptionFields.write(myIndentOptions, prefix + "indent.", target);
  }
}
