/*
 * Types expressions through one recursion. evaluate first tries the inline-comment hook, then
 * dispatches on the expression's kind to a protected getter, and every getter that needs a
 * subexpression's type calls evaluate again. By default, references, this, index access, import
 * calls, tagged templates and any kind not matched end in getPsiBasedExpressionType. Null means no
 * type could be given. Operators mostly turn it into null or into the other operand's type, while
 * argument lists replace it with any.
 */
package com.intellij.lang.javascript.index;

import com.intellij.lang.ecmascript6.psi.ES6ImportCall;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSCallLikeExpression;
import com.intellij.lang.javascript.psi.JSConditionalExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpressionKind;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.JSPostfixExpression;
import com.intellij.lang.javascript.psi.JSPrefixExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSSpreadExpression;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.ES6TaggedTemplateExpression;
import com.intellij.lang.javascript.psi.ecma6.JSStringTemplateExpression;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptSatisfiesExpressionImpl;
import com.intellij.lang.javascript.psi.resolve.JSObjectLiteralTypeEvaluator;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSArrayTypeImpl;
import com.intellij.lang.javascript.psi.types.JSBigIntLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSBooleanLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSNumberLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSStringLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.evaluable.JSApplyCallType;
import com.intellij.lang.javascript.psi.types.evaluable.JSApplyNewType;
import com.intellij.lang.javascript.psi.types.evaluable.JSEvaluableOnlyType;
import com.intellij.lang.javascript.psi.types.evaluable.JSRequireCallExpressionType;
import com.intellij.lang.javascript.psi.types.evaluable.JSUnwrapPromiseType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives an expression the type its code says, without resolving anything: literals, operators, calls and array
 * literals get their types here, and what needs resolving is handed to {@link #getPsiBasedExpressionType}.
 */
public abstract class JSLocalTypeEvaluatorBase {
  /**
   * Caps how many element types an array literal contributes: for a literal with 250 elements,
   * only the first 100 are evaluated for the common element type.
   */
  private static final int ARRAY_NESTED_TYPES_LIMIT = 100;

  /**
   * The type of an expression whose type needs resolving; null when it is not to be evaluated.
   */
  public abstract @Nullable JSType getPsiBasedExpressionType(@NotNull JSExpression expression);

  public @Nullable JSType evaluate(@Nullable JSExpression expression) {
    if (expression == null) return null;
    // The comment hook runs before any unwrapping, so a type comment on a parenthesized expression
    // wins over the type of what is inside.
    JSType fromComment = evaluateTypeFromInlineComment(expression);
    if (fromComment != null) return fromComment;
    // Parentheses are transparent: ((1)) has the type of 1.
    if (expression instanceof JSParenthesizedExpression) return evaluate(((JSParenthesizedExpression)expression).getInnerExpression());
    // Typed as its first child that is an expression; if there is no such child, evaluate gives
    // null.
    if (expression instanceof TypeScriptSatisfiesExpressionImpl) return evaluate(PsiTreeUtil.getChildOfType(expression, JSExpression.class));
    if (expression instanceof JSLiteralExpression) return getLiteralExpressionType(expression);
    if (expression instanceof JSStringTemplateExpression) return getLiteralExpressionType(expression);
    if (expression instanceof JSReferenceExpression) return getReferenceExpressionType((JSReferenceExpression)expression);
    if (expression instanceof JSIndexedPropertyAccessExpression) {
      return getIndexedPropertyAccessExpressionType((JSIndexedPropertyAccessExpression)expression);
    }
    if (expression instanceof ES6ImportCall) return getImportCallType((ES6ImportCall)expression);
    if (expression instanceof JSNewExpression) return getNewExpressionType((JSNewExpression)expression);
    if (expression instanceof JSCallExpression) return getCallExpressionType((JSCallExpression)expression);
    if (expression instanceof ES6TaggedTemplateExpression) return getTaggedTemplateExpressionType((ES6TaggedTemplateExpression)expression);
    // Must stay before the binary check: an assignment is also a binary expression and would
    // otherwise skip the plain = rule.
    if (expression instanceof JSAssignmentExpression) return getAssignmentExpressionType((JSAssignmentExpression)expression);
    if (expression instanceof JSBinaryExpression) return getBinaryExpressionType((JSBinaryExpression)expression);
    if (expression instanceof JSPrefixExpression) return getPrefixExpressionType((JSPrefixExpression)expression);
    // x++ and x-- are always number, whatever x is.
    if (expression instanceof JSPostfixExpression) return getNumberType(expression);
    if (expression instanceof JSArrayLiteralExpression) return getArrayLiteralExpressionType((JSArrayLiteralExpression)expression);
    if (expression instanceof JSConditionalExpression) return getConditionalExpressionType((JSConditionalExpression)expression);
    if (expression instanceof JSThisExpression) return getThisExpressionType((JSThisExpression)expression);
    if (expression instanceof JSObjectLiteralExpression) return getObjectLiteralExpressionType((JSObjectLiteralExpression)expression);
    // A function expression reports its own type without going through the hook.
    if (expression instanceof JSFunctionExpression) return ((JSFunctionExpression)expression).getJSType();
    return getPsiBasedExpressionType(expression);
  }

  /**
   * Every type built here is tagged with a source made from the expression it came from.
   */
  protected static @NotNull JSTypeSource source(@NotNull JSExpression expression) {
    return JSTypeSourceFactory.createTypeSource(expression, true);
  }

  private static @NotNull JSType getNumberType(@NotNull JSExpression expression) {
    return JSNamedTypeFactory.createNumberPrimitiveType(source(expression));
  }

  /**
   * The type a comment such as {@code /** @type {T} *\/ (x)} gives the expression; null by default.
   */
  protected @Nullable JSType evaluateTypeFromInlineComment(@NotNull JSExpression expression) {
    return null;
  }

  /**
   * Gives a literal type where the value is known, a plain primitive where only the kind is, and
   * null when neither applies.
   */
  protected @Nullable JSType getLiteralExpressionType(@NotNull JSExpression expression) {
    JSTypeSource source = source(expression);
    if (expression instanceof JSStringTemplateExpression) return JSNamedTypeFactory.createStringPrimitiveType(source);
    JSLiteralExpression literal = (JSLiteralExpression)expression;
    JSLiteralExpressionKind kind = literal.getExpressionKind(false);
    Object value = literal.getValue();
    switch (kind) {
      case QUOTED, TEMPLATE_NO_ARGS -> {
        String text = literal.getStringValue();
        // 'a' gives the literal type "a"; a quoted literal whose string value is null falls back
        // to plain string.
        return text != null ? new JSStringLiteralTypeImpl(text, true, source) : JSNamedTypeFactory.createStringPrimitiveType(source);
      }
      case TEMPLATE_WITH_ARGS -> {
        return JSNamedTypeFactory.createStringPrimitiveType(source);
      }
      case BOOLEAN -> {
        // Any value other than Boolean.TRUE, including null, gives the false literal type.
        return new JSBooleanLiteralTypeImpl(Boolean.TRUE.equals(value), true, source);
      }
      case NULL -> {
        return JSNamedTypeFactory.createNullType(source);
      }
      case UNDEFINED -> {
        return JSNamedTypeFactory.createUndefinedType(source);
      }
      case REGEXP -> {
        return JSNamedTypeFactory.createType("RegExp", source, JSTypeContext.INSTANCE);
      }
      case DEC_BIGINT, HEX_BIGINT, OCT_BIGINT, BIN_BIGINT -> {
        String text = expression.getText();
        BigInteger bigInteger = value instanceof BigInteger ? (BigInteger)value : null;
        // 10n gives a bigint literal that keeps its source text 10n; if the value is not a
        // BigInteger, only the bigint primitive is given.
        return bigInteger != null ? new JSBigIntLiteralTypeImpl(bigInteger, true, source, text)
                                  : JSNamedTypeFactory.createBigIntPrimitiveType(source);
      }
      default -> {
        // A Number value gives a number literal of its double value that keeps the source text; a
        // numeric kind without a Number value gives plain number, and any other kind gives null.
        if (value instanceof Number) return new JSNumberLiteralTypeImpl(((Number)value).doubleValue(), true, source, expression.getText());
        return kind.isNumeric() ? JSNamedTypeFactory.createNumberPrimitiveType(source) : null;
      }
    }
  }

  /**
   * These single-line getters default to the hook; a subclass overrides one of them to type that
   * kind locally.
   */
  protected @Nullable JSType getReferenceExpressionType(@NotNull JSReferenceExpression expression) {
    return getPsiBasedExpressionType(expression);
  }

  protected @Nullable JSType getIndexedPropertyAccessExpressionType(@NotNull JSIndexedPropertyAccessExpression expression) {
    return getPsiBasedExpressionType(expression);
  }

  protected @Nullable JSType getThisExpressionType(@NotNull JSThisExpression expression) {
    return getPsiBasedExpressionType(expression);
  }

  protected @Nullable JSType getImportCallType(@NotNull ES6ImportCall expression) {
    return getPsiBasedExpressionType(expression);
  }

  protected @Nullable JSType getTaggedTemplateExpressionType(@NotNull ES6TaggedTemplateExpression expression) {
    return getPsiBasedExpressionType(expression);
  }

  protected @Nullable JSType getObjectLiteralExpressionType(@NotNull JSObjectLiteralExpression expression) {
    // Object literals go to JSObjectLiteralTypeEvaluator instead of the hook.
    return new JSObjectLiteralTypeEvaluator(true, false, true).evaluate(expression);
  }

  protected @Nullable JSType getCallExpressionType(@NotNull JSCallExpression expression) {
    return getCallLikeExpressionType(expression, expression.getMethodExpression());
  }

  /**
   * The type of a call: the type of the callee applied to the types of the arguments; for {@code require("m")} the
   * type of the module.
   */
  protected @Nullable JSType getCallLikeExpressionType(@NotNull JSCallLikeExpression expression, @Nullable JSExpression methodExpression) {
    // A call with no callee expression has no type.
    if (methodExpression == null) return null;
    // require("fs") becomes a require-call type for "fs" and its callee is not evaluated;
    // require(name) with a non-literal argument is typed as an ordinary call.
    if (expression.isRequireCall() && expression.getArguments()[0] instanceof JSLiteralExpression literal && literal.getStringValue() != null) {
      return new JSRequireCallExpressionType(literal.getStringValue(), source(expression));
    }
    JSType callee = evaluate(methodExpression);
    // An untyped callee leaves the whole call untyped rather than typing it as any.
    if (callee == null) return null;
    return new JSApplyCallType(callee, getArgumentTypes(expression), expression);
  }

  protected @Nullable JSType getNewExpressionType(@NotNull JSNewExpression expression) {
    return getNewExpressionType(expression, expression.getMethodExpression());
  }

  protected @Nullable JSType getNewExpressionType(@NotNull JSNewExpression expression, @Nullable JSExpression methodExpression) {
    if (methodExpression == null) return null;
    // As with calls, an untyped constructor leaves the new expression untyped.
    JSType constructor = evaluate(methodExpression);
    if (constructor == null) return null;
    return new JSApplyNewType(constructor, getArgumentTypes(expression), expression);
  }

  /**
   * Gives exactly one type per argument, in order, so positions stay aligned: f(1, ...xs, y) with
   * y untyped gives the type of 1, then any, then any, because a spread argument is always any.
   */
  private @NotNull List<JSType> getArgumentTypes(@NotNull JSCallLikeExpression expression) {
    List<JSType> types = new ArrayList<>();
    for (JSExpression argument : expression.getArguments()) {
      JSType type = argument instanceof JSSpreadExpression ? null : evaluate(argument);
      types.add(type != null ? type : JSAnyType.get(argument));
    }
    return types;
  }

  /**
   * The type of an assignment is the type of the assigned value.
   */
  protected @Nullable JSType getAssignmentExpressionType(@NotNull JSAssignmentExpression expression) {
    // Plain = takes the type of the right side; compound forms go through the binary rules, so s
    // += t follows the + rule and n -= 1 gives number.
    IElementType sign = expression.getOperationSign();
    if (sign == JSTokenTypes.EQ) return evaluate(expression.getROperand());
    return getBinaryExpressionType(expression);
  }

  protected @Nullable JSType getBinaryExpressionType(@NotNull JSBinaryExpression expression) {
    IElementType sign = expression.getOperationSign();
    JSTypeSource source = source(expression);
    // (a, b) has the type of b.
    if (sign == JSTokenTypes.COMMA) return evaluate(expression.getROperand());
    if (sign == JSTokenTypes.ANDAND || sign == JSTokenTypes.OROR || sign == JSTokenTypes.QUEST_QUEST) {
      JSType left = evaluate(expression.getLOperand());
      JSType right = evaluate(expression.getROperand());
      // x || 0 with x untyped gives the type of 0 alone; a union is built only when both sides are
      // typed, and with both sides untyped the result is null.
      if (left == null || right == null) return right != null ? right : left;
      return JSCompositeTypeFactory.createUnionType(source, left, right);
    }
    if (sign == JSTokenTypes.PLUS || sign == JSTokenTypes.PLUSEQ) {
      JSType left = evaluate(expression.getLOperand());
      JSType right = evaluate(expression.getROperand());
      // A string on either side makes the sum a string, even when the other side is untyped.
      if (isString(left) || isString(right)) return JSNamedTypeFactory.createStringPrimitiveType(source);
      // With no string side, one untyped operand leaves the sum untyped rather than number.
      if (left == null || right == null) return null;
      // an operand whose type is evaluated later may be a string: so is the sum, evaluated then
      if (left instanceof JSEvaluableOnlyType || right instanceof JSEvaluableOnlyType) return getPsiBasedExpressionType(expression);
      return JSNamedTypeFactory.createNumberPrimitiveType(source);
    }
    if (sign == JSTokenTypes.EQEQ || sign == JSTokenTypes.EQEQEQ || sign == JSTokenTypes.NE || sign == JSTokenTypes.NEQEQ ||
        sign == JSTokenTypes.LT || sign == JSTokenTypes.LE || sign == JSTokenTypes.GT || sign == JSTokenTypes.GE ||
        sign == JSTokenTypes.INSTANCEOF_KEYWORD || sign == JSTokenTypes.IN_KEYWORD) {
      // Equality, relational comparison, instanceof and in always give boolean.
      return JSNamedTypeFactory.createBooleanPrimitiveType(source);
    }
    // Every other operator, such as -, *, bitwise operators and shifts, and compound forms such as
    // -= arriving from assignments, gives number.
    return JSNamedTypeFactory.createNumberPrimitiveType(source);
  }

  private static boolean isString(@Nullable JSType type) {
    // Checks the type's class only; a null type is never a string.
    return type instanceof com.intellij.lang.javascript.psi.types.primitives.JSStringType;
  }

  protected @Nullable JSType getPrefixExpressionType(@NotNull JSPrefixExpression expression) {
    IElementType sign = expression.getOperationSign();
    JSTypeSource source = source(expression);
    if (sign == JSTokenTypes.TYPEOF_KEYWORD) return JSNamedTypeFactory.createStringPrimitiveType(source);
    if (sign == JSTokenTypes.EXCL || sign == JSTokenTypes.DELETE_KEYWORD) return JSNamedTypeFactory.createBooleanPrimitiveType(source);
    if (sign == JSTokenTypes.VOID_KEYWORD) return JSNamedTypeFactory.createUndefinedType(source);
    if (sign == JSTokenTypes.AWAIT_KEYWORD) {
      JSType operand = evaluate(expression.getExpression());
      // await x wraps the type of x for promise unwrapping; an untyped operand leaves the await
      // untyped.
      return operand != null ? new JSUnwrapPromiseType(operand, source) : null;
    }
    // Any prefix operator not handled above, such as -, +, ~, ++ or --, gives number.
    return JSNamedTypeFactory.createNumberPrimitiveType(source);
  }

  protected @Nullable JSType getArrayLiteralExpressionType(@NotNull JSArrayLiteralExpression expression) {
    List<JSType> nested = getArrayNestedTypes(expression, ARRAY_NESTED_TYPES_LIMIT, true);
    // A null list from getArrayNestedTypes leaves the literal untyped; the base version, asked to
    // include defaults as it is here, always returns a list.
    if (nested == null) return null;
    JSTypeSource source = source(expression);
    // [] gives any[]; otherwise the element type is the common type of the collected element
    // types.
    JSType element = nested.isEmpty() ? JSAnyType.get(source) : JSCompositeTypeFactory.getCommonType(nested, source, false);
    return new JSArrayTypeImpl(element, source);
  }

  /**
   * The types of the elements of an array literal, at most {@code limit} of them; null when one can't be evaluated.
   */
  protected @Nullable List<JSType> getArrayNestedTypes(@NotNull JSArrayLiteralExpression expression, int limit,
                                                       boolean shouldIncludeDefaults) {
    List<JSType> types = new ArrayList<>();
    for (JSExpression element : expression.getExpressions()) {
      // Checked before each element, so at most limit types are collected and later elements are
      // never evaluated.
      if (types.size() >= limit) break;
      // A spread is typed through its operand: for [...xs] the type of xs is evaluated.
      JSType type = evaluate(element instanceof JSSpreadExpression ? ((JSSpreadExpression)element).getExpression() : element);
      if (element instanceof JSSpreadExpression && type != null) {
        // An array-typed operand contributes its element type, any other typed operand contributes
        // any, and an untyped operand stays null for the check below.
        type = type instanceof JSArrayTypeImpl ? ((JSArrayTypeImpl)type).getType() : JSAnyType.get(element);
      }
      if (type == null) {
        // Without defaults, one untyped element fails the whole list: [1, y] with y untyped gives
        // null here, but the type of 1 followed by any when defaults are included.
        if (!shouldIncludeDefaults) return null;
        type = JSAnyType.get(element);
      }
      types.add(type);
    }
    return types;
  }

  protected @Nullable JSType getConditionalExpressionType(@NotNull JSConditionalExpression expression) {
    JSType thenType = evaluate(expression.getThenBranch());
    JSType elseType = evaluate(expression.getElseBranch());
    // c ? 1 : y with y untyped gives the type of 1; with both branches untyped the result is null,
    // and with both typed it is their union.
    if (thenType == null || elseType == null) return thenType != null ? thenType : elseType;
    return JSCompositeTypeFactory.createUnionType(source(expression), thenType, elseType);
  }
}
