package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JSStringUtil;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.IncorrectOperationException;

import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes tree pieces from text, parsed in the dialect of a context element, and edits lists.
 */
public final class JSChangeUtil {
  private JSChangeUtil() {
  }

  /**
   * Puts a copy of the new expression where the old one stands and returns the copy.
   */
  public static @NotNull JSExpression replaceExpression(@NotNull JSExpression oldExpression, @NotNull JSExpression newExpression) {
    ASTNode parent = oldExpression.getNode().getTreeParent();
    // A root node has no parent to hold a replacement.
    if (parent == null) throw new IncorrectOperationException("Cannot replace the root " + oldExpression);
    // Copying leaves newExpression where it is. Callers must use the returned copy, not the
    // argument.
    ASTNode copy = newExpression.getNode().copyElement();
    parent.replaceChild(oldExpression.getNode(), copy);
    return (JSExpression)copy.getPsi();
  }

  private static @NotNull JSLanguageDialect dialectOf(@NotNull PsiElement context) {
    JSLanguageDialect dialect = DialectDetector.languageDialectOfElement(context);
    // A context with no detected dialect is parsed as plain JavaScript.
    return dialect != null ? dialect : JavascriptLanguage.INSTANCE;
  }

  private static @Nullable ASTNode firstNode(@NotNull PsiFile file) {
    for (PsiElement child = file.getFirstChild(); child != null; child = child.getNextSibling()) {
      // Only white space is skipped. A leading comment is returned as the first node.
      if (!(child instanceof PsiWhiteSpace)) return child.getNode();
    }
    return null;
  }

  /**
   * Parses the text as a file of the given dialect and returns its first node that is not white
   * space.
   */
  public static @Nullable ASTNode createStatementFromText(@NotNull Project project, @NotNull String text, @NotNull JSLanguageDialect dialect) {
    // The dialect, not the file name, decides the parsing. With events off, building this file
    // fires no PSI change events.
    PsiFile file = PsiFileFactory.getInstance(project).createFileFromText("dummy.js", dialect, text, false, false);
    return firstNode(file);
  }

  public static @Nullable ASTNode createJSTreeFromTextWithContext(@NotNull String text, @NotNull PsiElement context) {
    return createStatementFromText(context.getProject(), text, dialectOf(context));
  }

  /**
   * Same result as createJSTreeFromTextWithContext.
   */
  public static @Nullable ASTNode createStatementFromTextWithContext(@NotNull String text, @NotNull PsiElement context) {
    return createJSTreeFromTextWithContext(text, context);
  }

  /**
   * The expression the text stands for, parsed as an expression statement in the context's
   * dialect.
   */
  public static @NotNull ASTNode createExpressionWithContext(@NotNull String text, @NotNull PsiElement context) {
    ASTNode statement = createJSTreeFromTextWithContext(text, context);
    // Empty or all-white-space text parses to nothing.
    if (statement == null) throw new IncorrectOperationException("Not an expression: " + text);
    if (statement.getPsi() instanceof JSExpressionStatement expressionStatement) {
      JSExpression expression = expressionStatement.getExpression();
      if (expression != null) return expression.getNode();
    }
    // Text that is not an expression statement, such as `var a`, returns the statement itself
    // instead of failing.
    return statement;
  }

  public static <T extends PsiElement> @Nullable T createExpressionPsiWithContext(@NotNull String text,
                                                                                @NotNull PsiElement context,
                                                                                @NotNull Class<T> aClass) {
    PsiElement psi = createExpressionWithContext(text, context).getPsi();
    // Returns null, not an exception, when the parsed element is of another class.
    return aClass.isInstance(psi) ? aClass.cast(psi) : null;
  }

  /**
   * A name token for a property or variable: an identifier, or a quoted string when the name is
   * not one.
   */
  public static @NotNull ASTNode createPropertyNameWithContext(@NotNull String name, @NotNull ASTNode context) {
    // Uses Java identifier rules and checks only the characters, so `foo$1` and `class` stay bare
    // while `my-key` becomes `"my-key"`.
    if (isIdentifier(name)) return ASTFactory.leaf(JSTokenTypes.IDENTIFIER, name);
    StringBuilder quoted = new StringBuilder("\"");
    JSStringUtil.escapeSimpleStringChars(name, '"', true, false, false, quoted);
    return ASTFactory.leaf(JSTokenTypes.STRING_LITERAL, quoted.append('"'));
  }

  private static boolean isIdentifier(@NotNull String name) {
    // An empty name is not an identifier, so it becomes an empty quoted string.
    if (name.isEmpty() || !Character.isJavaIdentifierStart(name.charAt(0))) return false;
    for (int i = 1; i < name.length(); i++) {
      if (!Character.isJavaIdentifierPart(name.charAt(i))) return false;
    }
    return true;
  }

  public static @NotNull PsiElement createTokenElement(@NotNull PsiElement context, @NotNull IElementType type, @NotNull String text) {
    return ASTFactory.leaf(type, text).getPsi();
  }

  /**
   * An empty expression, the hole of an elided array element.
   */
  public static @NotNull PsiElement createEmptyExpression(@NotNull PsiElement context) {
    return ASTFactory.composite(JSElementTypes.EMPTY_EXPRESSION).getPsi();
  }

  /**
   * The first parameter of `function f(text) {}` parsed in the context's dialect.
   */
  public static @NotNull PsiElement createParameter(@NotNull String text, @NotNull PsiElement context) {
    // Wrapping the text in a function header makes it parse as a parameter. For example, `x = 1`
    // gives parameter x with a default value.
    ASTNode function = createJSTreeFromTextWithContext("function f(" + text + ") {}", context);
    JSParameterList list = function != null && function.getPsi() instanceof JSFunction f ? f.getParameterList() : null;
    JSParameterListElement[] parameters = list != null ? list.getParameters() : JSParameterListElement.EMPTY_ARRAY;
    // Text with no parameter at all, such as an empty string, fails here.
    if (parameters.length == 0) throw new IncorrectOperationException("Not a parameter: " + text);
    // Any parameters after the first are dropped.
    return parameters[0];
  }

  /**
   * The type of `var x: text;` parsed as TypeScript, or null when the text is not a type.
   */
  public static @Nullable PsiElement tryCreateTypeElement(@NotNull String text, @NotNull PsiElement context) {
    JSLanguageDialect dialect = dialectOf(context);
    // Other dialects are parsed as TypeScript, because the text is placed after a colon as a type
    // annotation.
    if (!dialect.getOptionHolder().isTypeScript) dialect = JavaScriptSupportLoader.TYPESCRIPT;
    ASTNode statement = createStatementFromText(context.getProject(), "var x: " + text + ";", dialect);
    if (statement == null || !(statement.getPsi() instanceof JSVarStatement varStatement)) return null;
    JSVariable[] variables = varStatement.getVariables();
    // Text that makes more than one variable, such as `A, y`, which gives `var x: A, y;`, yields
    // null.
    return variables.length == 1 ? variables[0].getTypeElement() : null;
  }

  /**
   * Deletes an element of a comma separated list together with the comma after it, or before it
   * when it is the last one.
   */
  public static void removeRangeWithRemovalOfCommas(@NotNull PsiElement element, PsiElement @NotNull [] elements) {
    ASTNode node = element.getNode();
    ASTNode parent = node.getTreeParent();
    // Only white space is skipped, so a comment between the element and the comma hides the comma.
    ASTNode next = skipWhiteSpaces(node.getTreeNext(), true);
    if (next != null && next.getElementType() == JSTokenTypes.COMMA) {
      ASTNode afterComma = skipWhiteSpaces(next.getTreeNext(), true);
      // The end of the range is exclusive. Removing `a` from `a, b, c` deletes `a, ` and leaves
      // `b, c`. With nothing after the comma, everything to the end is removed.
      parent.removeRange(node, afterComma);
      return;
    }
    ASTNode prev = skipWhiteSpaces(node.getTreePrev(), false);
    if (prev != null && prev.getElementType() == JSTokenTypes.COMMA) {
      // For the last element, the comma before it is removed along with the element: `a, b`
      // without `b` becomes `a`. White space before that comma stays.
      parent.removeRange(prev, node.getTreeNext());
      return;
    }
    // With no neighbouring comma, only the element is removed and the white space around it stays.
    parent.removeChild(node);
  }

  /**
   * After an element was put into a list between the given bounds, adds the commas that separate
   * it from its neighbours.
   */
  public static void addCommaIfNeeded(@NotNull PsiElement element,
                                      @NotNull IElementType leftBound,
                                      @NotNull IElementType rightBound,
                                      @NotNull BiFunction<? super PsiElement, ? super PsiElement, ? extends PsiElement> addBefore,
                                      @NotNull BiFunction<? super PsiElement, ? super PsiElement, ? extends PsiElement> addAfter) {
    ASTNode node = element.getNode();
    ASTNode prev = skipWhiteSpaces(node.getTreePrev(), false);
    // A comma is needed before the element unless the previous token is already a comma or the
    // opening bound. Inserting `c` after `a` in `(a)` gives `(a, c)`.
    if (prev != null && prev.getElementType() != JSTokenTypes.COMMA && prev.getElementType() != leftBound) {
      addBefore.apply(createTokenElement(element, JSTokenTypes.COMMA, ","), element);
    }
    ASTNode next = skipWhiteSpaces(node.getTreeNext(), true);
    // A comma is needed after the element unless the next token is already a comma or the closing
    // bound. Inserting `c` before `a` in `(a)` gives `(c, a)`.
    if (next != null && next.getElementType() != JSTokenTypes.COMMA && next.getElementType() != rightBound) {
      addAfter.apply(createTokenElement(element, JSTokenTypes.COMMA, ","), element);
    }
  }

  private static @Nullable ASTNode skipWhiteSpaces(@Nullable ASTNode node, boolean forward) {
    // Comments stop the walk, just as a token would.
    while (node != null && node.getPsi() instanceof PsiWhiteSpace) {
      node = forward ? node.getTreeNext() : node.getTreePrev();
    }
    return node;
  }
}
