package com.intellij.lang.javascript.formatter;

import com.intellij.formatting.FormattingMode;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.typescript.BasicTypeScriptElementTypes;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.TokenType;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.formatter.FormatterUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSFormatterUtil {

  private JSFormatterUtil() {
  }

  /**
   * Walks down through first children only, so it is true when the node or any node on its
   * leftmost descending chain has the type; a null node or a leaf of another type ends the walk
   * with false.
   */
  public static boolean startsWith(@Nullable final ASTNode node, @NotNull IElementType type) {
    if (node == null) {
      return false;
    }
    else if (node.getElementType() == type) {
      return true;
    }
    else {
      return startsWith(node.getFirstChildNode(), type);
    }
  }

  /**
   * A comment counts as same-line when its previous sibling is code, or is whitespace without a
   * newline. A comment with no previous sibling, and any non-comment node, gives false.
   */
  public static boolean isSameLineComment(@NotNull final ASTNode node) {
    if (JSElementTypes.COMMENTS.contains(node.getElementType())) {
      final ASTNode prev = node.getTreePrev();
      if (prev == null) return false;
      if (!(prev.getPsi() instanceof PsiWhiteSpace)) return true;
      if (!prev.textContains('\n')) return true;
    }
    return false;
  }

  public static boolean isEnterAtNewArgument(@NotNull FormattingMode formattingMode, @Nullable ASTNode child) {
    // True only while adjusting indent on Enter, for a child that is not "(" and, if it is ")", is
    // preceded by a comma as judged by FormatterUtil.isPrecededBy with error elements passed
    // along, i.e. a new empty argument slot.
    return formattingMode == FormattingMode.ADJUST_INDENT_ON_ENTER && child != null && child.getElementType() != JSTokenTypes.LPAR && (child.getElementType() != JSTokenTypes.RPAR || FormatterUtil.isPrecededBy(child, JSTokenTypes.COMMA, TokenType.ERROR_ELEMENT));
  }

  @Nullable
  public static Wrap createSharedWrapForChildren(@NotNull ASTNode node,
                                                 CommonCodeStyleSettings commonSettings,
                                                 JSCodeStyleSettings dialectSettings) {
    // Returns one Wrap for all children so they wrap together; the second argument makes the first
    // element wrap as well. Null means no shared wrap applies.
    return checkShouldWrapEveryItem(node.getElementType(), commonSettings, dialectSettings) ? Wrap.createWrap(CommonCodeStyleSettings.WRAP_ON_EVERY_ITEM, true) : null;
  }

  public static boolean checkShouldWrapEveryItem(IElementType nodeType,
                                                 CommonCodeStyleSettings commonSettings,
                                                 JSCodeStyleSettings dialectSettings) {
    // The first match wins. TypeScript parameter lists and type parameter lists both use
    // METHOD_PARAMETERS_WRAP, and conditional expressions and conditional types both use
    // TERNARY_OPERATION_WRAP.
    return shouldWrapEveryItem(nodeType, JSElementTypes.BINARY_EXPRESSION, commonSettings.BINARY_OPERATION_WRAP) ||
           shouldWrapEveryItem(nodeType, JSElementTypes.ARRAY_LITERAL_EXPRESSION, commonSettings.ARRAY_INITIALIZER_WRAP) ||
           shouldWrapEveryItem(nodeType, BasicTypeScriptElementTypes.PARAMETER_LISTS, commonSettings.METHOD_PARAMETERS_WRAP) ||
           shouldWrapEveryItem(nodeType, JSElementTypes.FOR_STATEMENT, commonSettings.FOR_STATEMENT_WRAP) ||
           shouldWrapEveryItem(nodeType, JSElementTypes.CONDITIONAL_EXPRESSION, commonSettings.TERNARY_OPERATION_WRAP) ||
           shouldWrapEveryItem(nodeType, JSElementTypes.OBJECT_LITERAL_EXPRESSION, dialectSettings.OBJECT_LITERAL_WRAP) ||
           shouldWrapEveryItem(nodeType, JSElementTypes.DESTRUCTURING_OBJECT, dialectSettings.OBJECT_LITERAL_WRAP) ||
           shouldWrapEveryItem(nodeType, JSElementTypes.NAMED_IMPORTS, dialectSettings.IMPORTS_WRAP) ||
           shouldWrapEveryItem(nodeType, JSElementTypes.EXPORT_DECLARATION, dialectSettings.IMPORTS_WRAP) ||
           shouldWrapEveryItem(nodeType, JSElementTypes.VAR_STATEMENT, dialectSettings.VAR_DECLARATION_WRAP) ||
           shouldWrapEveryItem(nodeType, JSElementTypes.EXTENDS_IMPLEMENTS_LISTS, commonSettings.EXTENDS_LIST_WRAP) ||
           shouldWrapEveryItem(nodeType, TypeScriptElementTypes.UNION_OR_INTERSECTION_TYPE, dialectSettings.UNION_TYPES_WRAP) ||
           shouldWrapEveryItem(nodeType, TypeScriptElementTypes.OBJECT_TYPE, dialectSettings.OBJECT_TYPES_WRAP) ||
           shouldWrapEveryItem(nodeType, TypeScriptElementTypes.CONDITIONAL_TYPE, commonSettings.TERNARY_OPERATION_WRAP) ||
           shouldWrapEveryItem(nodeType, TypeScriptElementTypes.ENUM_FIELD_STATEMENT, commonSettings.ENUM_CONSTANTS_WRAP) ||
           shouldWrapEveryItem(nodeType, TypeScriptElementTypes.TYPE_PARAMETER_LIST, commonSettings.METHOD_PARAMETERS_WRAP);
  }
  

  public static boolean shouldWrapEveryItem(int settingsValue) {
    // A bit test, so a setting value that combines WRAP_ON_EVERY_ITEM with other flags still
    // counts.
    return (settingsValue & CommonCodeStyleSettings.WRAP_ON_EVERY_ITEM) != 0;
  }


  /**
   * Overload for node kinds given as a token set, such as the parameter-list set.
   */
  private static boolean shouldWrapEveryItem(IElementType nodeType, TokenSet expectedTypes, int settingsValue) {
    return expectedTypes.contains(nodeType) && shouldWrapEveryItem(settingsValue);
  }

  /**
   * Overload for a single node type, compared by identity.
   */
  private static boolean shouldWrapEveryItem(IElementType nodeType, IElementType expectedType, int wrapType) {
    return nodeType == expectedType && shouldWrapEveryItem(wrapType);
  }

  @Nullable
  @Contract("!null,_ -> !null")
  public static String transformVarNameToAccessorName(@Nullable String varName, @NotNull PsiElement context) {
    return transformVarNameToAccessorName(varName, JSCodeStyleSettings.getSettings(context));
  }

  @Nullable
  @Contract("!null,_ -> !null")
  public static String transformVarNameToAccessorName(@Nullable String varName, JSCodeStyleSettings codeStyleSettings) {
    // Null passes through unchanged, as the contract states.
    if (varName == null) {
      return null;
    }

    // Names starting with "#" only lose that character and skip all prefix handling, e.g. "#count"
    // gives "count".
    if (StringUtil.startsWith(varName, "#")) return varName.substring(1);

    // The field prefix is stripped whether the name is bare or quoted; the quoted forms keep their
    // opening quote. With FIELD_PREFIX "_" and PROPERTY_PREFIX "p", "_name" becomes "name" and
    // then "pname", while "'_name'" becomes "'name'" and then "'pname'".
    if (StringUtil.startsWith(varName, codeStyleSettings.FIELD_PREFIX)) {
      varName = varName.substring(codeStyleSettings.FIELD_PREFIX.length());
    }
    if (StringUtil.startsWith(varName, "\"" + codeStyleSettings.FIELD_PREFIX)) {
      varName = "\"" + varName.substring(codeStyleSettings.FIELD_PREFIX.length() + 1);
    }
    if (StringUtil.startsWith(varName, "'" + codeStyleSettings.FIELD_PREFIX)) {
      varName = "'" + varName.substring(codeStyleSettings.FIELD_PREFIX.length() + 1);
    }
    // The property prefix goes after any opening quote so quoted names stay valid string keys.
    if (varName.startsWith("\"")) {
      varName = "\"" + codeStyleSettings.PROPERTY_PREFIX + varName.substring(1);
    }
    else if (varName.startsWith("'")) {
      varName = "'" + codeStyleSettings.PROPERTY_PREFIX + varName.substring(1);
    }
    else {
      varName = codeStyleSettings.PROPERTY_PREFIX + varName;
    }
    return varName;
  }
}
