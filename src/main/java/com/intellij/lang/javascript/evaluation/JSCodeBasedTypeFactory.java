/*
 * Evaluates a JavaScript expression to a type from its code, with two switches fixed per instance:
 * whether the AST may be read, and the contextual-overload flag given to PSI-based types.
 * getCodeBasedType builds a fresh evaluator for each call and runs evaluate on it. Overrides that
 * need the AST defer to the base class only when access is allowed and otherwise return null. Call
 * and new expressions instead fall back to a stub-safe callee lookup. References, indexed access,
 * array literals, conditionals, this and import calls become types that wrap the expression
 * itself.
 */
package com.intellij.lang.javascript.evaluation;

import com.intellij.lang.ecmascript6.psi.ES6ImportCall;
import com.intellij.lang.javascript.index.JSLocalTypeEvaluatorBase;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSConditionalExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.ES6TaggedTemplateExpression;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.types.JSPsiBasedTypeOfType;
import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSCodeBasedTypeFactory extends JSLocalTypeEvaluatorBase {

  /**
   * When false, every override below either returns null or uses stub-safe data, so no PSI-based
   * type is produced.
   */
  private final boolean myIsAstAccessAllowed;
  /**
   * Only passed into each JSPsiBasedTypeOfType this instance creates; it never changes which
   * branch an override takes.
   */
  private final boolean myIsContextualOverload;

  private JSCodeBasedTypeFactory(boolean isAstAccessAllowed, boolean isContextualOverload) {
    myIsAstAccessAllowed = isAstAccessAllowed;
    myIsContextualOverload = isContextualOverload;
  }

  /**
   * @param isAstAccessAllowed if <code>false</code>, only stub-safe data is used and no PSI-based types are created.
   */
  public static @Nullable JSType getCodeBasedType(@Nullable JSExpression expression,
                                                  boolean isAstAccessAllowed,
                                                  boolean isContextualOverload) {
    return new JSCodeBasedTypeFactory(isAstAccessAllowed, isContextualOverload).evaluate(expression);
  }

  /**
   * Unlike the instance path, this ignores the AST flag and always wraps the element together with
   * an evaluation context.
   */
  public static @NotNull JSPsiBasedTypeOfType getPsiBasedType(@NotNull PsiElement element,
                                                    @NotNull JSEvaluateContext context) {
    return new JSPsiBasedTypeOfType(element, context);
  }
  
  @Override
  public @Nullable JSType getPsiBasedExpressionType(@NotNull JSExpression expression) {
    return getPsiBasedTypeOfType(expression);
  }

  /**
   * Shared by getPsiBasedExpressionType and the reference, indexed-access, array-literal,
   * conditional, this and import-call overrides. For example, with isAstAccessAllowed false a
   * plain reference such as foo yields null rather than a type.
   */
  private @Nullable JSType getPsiBasedTypeOfType(@NotNull JSExpression expression) {
    return myIsAstAccessAllowed ? new JSPsiBasedTypeOfType(expression, myIsContextualOverload) : null;
  }

  @Override
  protected @Nullable JSType getTaggedTemplateExpressionType(@NotNull ES6TaggedTemplateExpression expression) {
    return myIsAstAccessAllowed ? super.getTaggedTemplateExpressionType(expression) : null;
  }

  @Override
  protected @Nullable JSType getCallExpressionType(@NotNull JSCallExpression expression) {
    // The stub-safe callee keeps call evaluation working without the AST, where most other
    // overrides give up and return null.
    JSExpression methodExpression = myIsAstAccessAllowed ? expression.getMethodExpression() : expression.getStubSafeMethodExpression();
    return getCallLikeExpressionType(expression, methodExpression);
  }

  @Override
  protected @Nullable JSType getAssignmentExpressionType(@NotNull JSAssignmentExpression expression) {
    return myIsAstAccessAllowed ? super.getAssignmentExpressionType(expression) : null;
  }

  @Override
  protected @Nullable JSType getLiteralExpressionType(@NotNull JSExpression expression) {
    return myIsAstAccessAllowed ? super.getLiteralExpressionType(expression) : null;
  }

  @Override
  protected @Nullable JSType getBinaryExpressionType(@NotNull JSBinaryExpression expression) {
    return myIsAstAccessAllowed ? super.getBinaryExpressionType(expression) : null;
  }

  @Override
  protected @Nullable JSType getNewExpressionType(@NotNull JSNewExpression expression) {
    // Same callee choice as for calls, then the base class's new-expression evaluation with that
    // callee.
    JSExpression methodExpression = myIsAstAccessAllowed ? expression.getMethodExpression() : expression.getStubSafeMethodExpression();
    return getNewExpressionType(expression, methodExpression);
  }

  @Override
  protected @Nullable JSType getReferenceExpressionType(@NotNull JSReferenceExpression expression) {
    return getPsiBasedTypeOfType(expression);
  }

  @Override
  protected @Nullable JSType getIndexedPropertyAccessExpressionType(@NotNull JSIndexedPropertyAccessExpression expression) {
    return getPsiBasedTypeOfType(expression);
  }

  @Override
  protected @Nullable JSType getArrayLiteralExpressionType(@NotNull JSArrayLiteralExpression expression) {
    return getPsiBasedTypeOfType(expression);
  }

  @Override
  protected @Nullable JSType getConditionalExpressionType(@NotNull JSConditionalExpression expression) {
    return getPsiBasedTypeOfType(expression);
  }

  /**
   * With AST access off, the element types of array literals are not collected at all.
   */
  @Override
  protected @Nullable List<JSType> getArrayNestedTypes(@NotNull JSArrayLiteralExpression expression, int limit, boolean shouldIncludeDefaults) {
    return myIsAstAccessAllowed ? super.getArrayNestedTypes(expression, limit, shouldIncludeDefaults) : null;
  }

  /**
   * Inline type comments are consulted only when AST access is allowed.
   */
  @Override
  protected @Nullable JSType evaluateTypeFromInlineComment(@NotNull JSExpression expression) {
    return myIsAstAccessAllowed ? super.evaluateTypeFromInlineComment(expression) : null;
  }

  @Override
  protected @Nullable JSType getThisExpressionType(@NotNull JSThisExpression expression) {
    return getPsiBasedTypeOfType(expression);
  }

  @Override
  protected @Nullable JSType getImportCallType(@NotNull ES6ImportCall expression) {
    return getPsiBasedTypeOfType(expression);
  }
}
