/*
 * Builds JavaScript PSI elements (expressions, statements, classes, TypeScript types, parameters
 * or variables, and comments) by parsing source text in the setting of a context element, then
 * checks that the result has the expected type. Each overload without a class argument passes the
 * broadest class to its generic partner. Parsing goes through either the context's configurable
 * provider or JSChangeUtil. assertNotNull logs an error with the source text attached and throws
 * when parsing yields no node. assertInstanceOf throws AssertionError when the node is null or of
 * another type.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.psi.JSDestructuringArray;
import com.intellij.lang.javascript.psi.JSDestructuringParameter;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSInheritedLanguagesHelper;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.openapi.diagnostic.Attachment;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;

import java.util.Objects;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSPsiElementFactory {

  @NotNull
  public static JSExpression createJSExpression(@NotNull String text, @NotNull PsiElement context) {
    return createJSExpression(text, context, JSExpression.class);
  }

  @NotNull
  public static <T extends JSExpression> T createJSExpression(@NotNull String text,
                                                              @NotNull PsiElement context,
                                                              @NotNull Class<T> expressionClass) {
    // Parsing is delegated to the provider picked for the context, so the grammar of the context's
    // language or dialect applies.
    PsiElement psi = JSInheritedLanguagesHelper.getConfigurableProvider(context).createExpressionFromText(text, context);
    assertNotNull(text, psi, expressionClass, context.getLanguage());
    JSExpression expression = assertInstanceOf(expressionClass, psi);
    // This unchecked cast holds because assertInstanceOf has already checked psi against
    // expressionClass.
    return (T)expression;
  }

  @NotNull
  public static JSStatement createJSStatement(@NotNull String text, @NotNull PsiElement context) {
    return createJSStatement(text, context, JSStatement.class);
  }

  @NotNull
  public static <T extends JSStatement> T createJSStatement(@NotNull String text,
                                                            @NotNull PsiElement context,
                                                            @NotNull Class<T> statementClass) {
    // Every statement is a source element, so this reuses the generic source-element path and
    // keeps its checks.
    return createJSSourceElement(text, context, statementClass);
  }

  @NotNull
  public static JSClass createJSClass(@NotNull String text, @NotNull PsiElement context) {
    JSLanguageDialect dialect = DialectDetector.languageDialectOfElement(context);
    // ECMA4 dialects parse the class with the detected dialect instead of the context-aware parse.
    // If no node comes back, requireNonNull throws NullPointerException. If the node is not a
    // JSClass, the cast throws ClassCastException rather than the AssertionError used elsewhere.
    if (dialect != null && dialect.getOptionHolder().isECMA4) {
      return (JSClass)Objects.requireNonNull(JSChangeUtil.createStatementFromText(context.getProject(), text, dialect)).getPsi();
    }
    return createJSSourceElement(text, context, JSClass.class);
  }

  @NotNull
  public static JSSourceElement createJSSourceElement(@NotNull String text, @NotNull PsiElement context) {
    return createJSSourceElement(text, context, JSSourceElement.class);
  }

  @NotNull
  public static <T extends JSSourceElement> T createJSSourceElement(@NotNull String text,
                                                                    @NotNull PsiElement context,
                                                                    @NotNull Class<T> statementClass) {
    // The context lets the parse follow the surrounding file's language and dialect.
    ASTNode statement = JSChangeUtil.createStatementFromTextWithContext(text, context);
    assertNotNull(text, statement, statementClass, context.getLanguage());
    JSSourceElement element = assertInstanceOf(statementClass, statement.getPsi());
    return (T)element;
  }

  @NotNull
  public static TypeScriptType createTypeScriptType(@NotNull String text, @NotNull PsiElement context) {
    return createTypeScriptType(text, context, TypeScriptType.class);
  }

  @NotNull
  public static <T extends TypeScriptType> T createTypeScriptType(@NotNull String text,
                                                                  @NotNull PsiElement context,
                                                                  @NotNull Class<T> typeClass) {
    // There is no separate null check here; a null typeElement reaches assertInstanceOf and fails
    // there with "[psi is null]".
    PsiElement typeElement = JSChangeUtil.tryCreateTypeElement(text, context);
    T type = assertInstanceOf(typeClass, typeElement);
    return type;
  }

  @NotNull
  public static PsiElement createParameterOrVariableItem(@NotNull String destruct,
                                                         @NotNull PsiElement context,
                                                         boolean isCatchBlock,
                                                         boolean isParameter) {
    PsiElement elementFromProvider =
      JSInheritedLanguagesHelper.getConfigurableProvider(context).createParameterOrVariableItem(destruct, context);
    PsiElement parameter;
    // A non-null item from the dialect's provider takes precedence over all three built-in routes.
    if (elementFromProvider != null) {
      parameter = elementFromProvider;
    } else if (isCatchBlock) {
      // A catch binding is built by wrapping the text in brackets and parsing it as a
      // destructuring array parameter, then taking element 0. For example, destruct "{a, b}" is
      // parsed as "[{a, b}]" and the pattern "{a, b}" is returned.
      parameter = ((JSDestructuringArray)Objects.requireNonNull(((JSDestructuringParameter)JSChangeUtil.createParameter("[" + destruct + "]", context)).getTarget())).getElements()[0];
    } else if (isParameter) {
      parameter = JSChangeUtil.createParameter(destruct, context);
    } else {
      // Outside parameters the text is parsed as a var statement and its first declaration is
      // returned. For example, "{a}" becomes "var {a}", and declaration 0 is the destructuring
      // item.
      JSVarStatement statement = createJSStatement("var " + destruct, context, JSVarStatement.class);
      parameter = statement.getDeclarations()[0];
    }
    return parameter;
  }

  @NotNull
  public static JSDocComment createJSDocComment(@NotNull String toCreate, @NotNull PsiElement context) {
    return createPsiComment(toCreate, context, JSDocComment.class);
  }

  @NotNull
  public static PsiComment createPsiComment(@NotNull String text, @NotNull PsiElement context) {
    return createPsiComment(text, context, PsiComment.class);
  }

  @NotNull
  private static <T> T createPsiComment(@NotNull String text, @NotNull PsiElement context, @NotNull Class<T> clazz) {
    // The same tree parse serves both comment kinds; the requested class alone decides whether a
    // plain comment or a JSDoc comment is accepted.
    ASTNode commentElement = JSChangeUtil.createJSTreeFromTextWithContext(text, context);
    assertNotNull(text, commentElement, clazz, context.getLanguage());
    T comment = assertInstanceOf(clazz, commentElement.getPsi());
    return comment;
  }

  /**
   * The contract tells static analysis that a null second argument always fails, so callers may
   * treat the value as non-null afterwards.
   */
  @Contract("_, null, _, _ -> fail")
  private static void assertNotNull(String text, Object expression, Class expressionClass, Language language) {
    if (expression == null) {
      // The message names the requested class and the language's id and display name; the parsed
      // text is kept out of the message and sent only as a log attachment.
      String message = "cannot create a " + expressionClass.getName() + "; language: " + language.getID() + ", " + language.getDisplayName();
      Logger.getInstance(JSPsiElementFactory.class).error(message, new Attachment("text", text));
      throw new AssertionError(message);
    }
  }

  @Contract("_, null -> fail")
  private static <T> T assertInstanceOf(Class<T> expectedClass, @Nullable PsiElement psi) {
    // tryCast yields null both for a null psi and for a psi of another type, so this single check
    // covers both failures.
    T result = ObjectUtils.tryCast(psi, expectedClass);
    if (result == null) {
      throw new AssertionError("expected to create: " + expectedClass.getName() + " but created: " + describePsi(psi));
    }
    return result;
  }

  private static String describePsi(PsiElement psi) {
    // The runtime class name is used so that the failure message shows which node type the parse
    // actually produced.
    return psi == null ? "[psi is null]" : psi.getClass().getName();
  }
}
