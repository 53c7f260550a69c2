/*
 * Static helpers over JavaScript and TypeScript expression trees: a check whether an expression is
 * built only from literals and, optionally, const variables; detection of ++ and -- with their
 * step; and folding of an expression to a Java value. Folding uses a stack-based visitor in which
 * each supported node visits its children, pops their results with getResult and pushes its own,
 * so a missing or null result travels up as null. Folded results are Integer, Long, Double,
 * BigInteger, String or Boolean. References to enum members inside TypeScript enum initializers
 * are resolved by replaying earlier members, with results cached by name.
 */
package com.intellij.lang.javascript.psi.util;

import com.intellij.lang.javascript.JSNumberParser;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.parsing.JavaScriptParserBase;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSConditionalExpression;
import com.intellij.lang.javascript.psi.JSConstStatusOwner;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionWithOperationNode;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.JSPostfixExpression;
import com.intellij.lang.javascript.psi.JSPrefixExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.ecma6.JSStringTemplateExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.containers.Stack;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ExpressionUtil {
  private ExpressionUtil() {
  }

  /**
   * Returns false for a null expression; otherwise a fresh visitor is used, so the per-variable
   * cache and depth counter start empty on each call. With includeVars false any reference makes
   * the result false, so "1 + x" is constant only when includeVars is true and x resolves to a
   * declaration reporting isConst().
   */
  public static boolean isConstantExpression(JSExpression expression, boolean includeVars) {
    if (expression == null) return false;
    final IsConstantExpressionVisitor visitor = new IsConstantExpressionVisitor(includeVars);
    expression.accept(visitor);
    return visitor.isConstant;
  }

  /**
   * True only for prefix or postfix nodes whose sign is ++ or --; unary minus, logical not and
   * every other node kind give false.
   */
  public static boolean isIncrementDecrementExpression(final @NotNull PsiElement expression) {
    if (expression instanceof JSPostfixExpression) {
      final IElementType operator = ((JSPostfixExpression)expression).getOperationSign();
      return JSTokenTypes.PLUSPLUS.equals(operator) || JSTokenTypes.MINUSMINUS.equals(operator);
    }
    else if (expression instanceof JSPrefixExpression) {
      final IElementType operator = ((JSPrefixExpression)expression).getOperationSign();
      return JSTokenTypes.PLUSPLUS.equals(operator) || JSTokenTypes.MINUSMINUS.equals(operator);
    }
    else {
      return false;
    }
  }

  /**
   * Gives +1 for ++ and -1 for --. It gives 0 for null, for any other node kind, and for a prefix
   * or postfix with another sign such as unary minus, so callers can add the result to a running
   * offset without extra checks.
   */
  public static int computeIncrementDecrementAmount(@Nullable PsiElement expression) {
    if (expression == null) return 0;
    if (!(expression instanceof JSPostfixExpression) && !(expression instanceof JSPrefixExpression)) return 0;

    // Prefix and postfix nodes are both handled through the shared operation-node type, so one
    // comparison of the sign serves both.
    return computeIncrementDecrementAmount((JSExpressionWithOperationNode)expression);
  }

  private static int computeIncrementDecrementAmount(final @NotNull JSExpressionWithOperationNode expression) {
    final IElementType operator = expression.getOperationSign();
    if (JSTokenTypes.PLUSPLUS == operator) {
      return 1;
    }
    else if (JSTokenTypes.MINUSMINUS == operator) {
      return -1;
    }
    else {
      return 0;
    }
  }

  /**
   * Walks an expression and leaves isConstant true only if the literals, argument-free templates
   * and (with myIncludeVars) const references it reaches are combined through unary +, -, ~, !,
   * binary operators and complete conditionals. Each visit overwrites the flag or returns early on
   * it, so the flag after a child's visit is that child's verdict.
   */
  private static final class IsConstantExpressionVisitor extends JSElementVisitor {
    private final boolean myIncludeVars;
    private boolean isConstant;
    /**
     * Caches isConst() per resolved declaration for this visitor's lifetime, so a variable
     * referenced many times in one expression is asked only once.
     */
    private final Map<JSConstStatusOwner, Boolean> isVariableConstant = new HashMap<>();

    /**
     * Bounds recursion through nested binary expressions: past the parser's own tree-depth limit
     * the walk stops and reports non-constant instead of recursing further.
     */
    private static final int MAX_WALK_DEPTH = JavaScriptParserBase.MAX_TREE_DEPTH;

    private int myWalkDepth = 0;

    IsConstantExpressionVisitor(boolean includeVars) {
      myIncludeVars = includeVars;
    }

    @Override
    public void visitJSExpression(final @NotNull JSExpression expression) {
      // Fallback for any expression kind not overridden in this visitor, which therefore counts as
      // non-constant.
      isConstant = false;
    }

    @Override
    public void visitJSStringTemplateExpression(@NotNull JSStringTemplateExpression stringTemplateExpression) {
      // A template counts as constant only when it has no arguments; one with any argument is
      // non-constant without its arguments being inspected.
      isConstant = stringTemplateExpression.getArguments().length == 0;
    }

    @Override
    public void visitJSLiteralExpression(final @NotNull JSLiteralExpression expression) {
      isConstant = true;
    }

    @Override
    public void visitJSParenthesizedExpression(final @NotNull JSParenthesizedExpression expression) {
      final JSExpression expr = expression.getInnerExpression();
      if (expr != null) {
        // Parentheses are transparent: the inner expression's verdict becomes this one's. An empty
        // pair leaves the flag as it was.
        expr.accept(this);
      }
    }

    @Override
    public void visitJSPrefixExpression(@NotNull final JSPrefixExpression expression) {
      visitJSPrefixOrPostfixExpression(expression.getExpression(), expression.getOperationSign());
    }

    @Override
    public void visitJSPostfixExpression(@NotNull final JSPostfixExpression expression) {
      visitJSPrefixOrPostfixExpression(expression.getExpression(), expression.getOperationSign());
    }

    /**
     * Shared by prefix and postfix visits. The operand is checked first, and a constant operand
     * stays constant only under unary +, -, ~ and !, so ++x and x-- are always non-constant, even
     * when x is const.
     */
    public void visitJSPrefixOrPostfixExpression(final @Nullable JSExpression operand, final IElementType sign) {
      if (operand == null) {
        isConstant = false;
        return;
      }

      operand.accept(this);
      if (!isConstant) return;

      if (sign == JSTokenTypes.PLUS ||
          sign == JSTokenTypes.MINUS ||
          sign == JSTokenTypes.TILDE ||
          sign == JSTokenTypes.EXCL) {
        return;
      }
      
      isConstant = false;
    }

    @Override
    public void visitJSBinaryExpression(final @NotNull JSBinaryExpression expression) {
      // Depth is checked before the increment; the try/finally keeps myWalkDepth balanced on every
      // return path, including the early returns below.
      if (myWalkDepth > MAX_WALK_DEPTH) {
        isConstant = false;
        return;
      }
      try {
        myWalkDepth++;
        final JSExpression lOperand = expression.getLOperand();
        if (lOperand == null) {
          return;
        }
        // The right operand is visited only when the left one is constant, so "x + 1" with a
        // non-constant x stops after x. The operator itself is never examined.
        lOperand.accept(this);
        if (!isConstant) return;

        final JSExpression rOperand = expression.getROperand();
        if (rOperand != null) rOperand.accept(this);
      }
      finally {
        myWalkDepth--;
      }
    }

    @Override
    public void visitJSConditionalExpression(final @NotNull JSConditionalExpression expression) {
      final JSExpression thenExpr = expression.getThenBranch();
      final JSExpression elseExpr = expression.getElseBranch();

      // A conditional missing either branch is non-constant. Otherwise the condition, the
      // then-branch and the else-branch are checked in that order, stopping at the first
      // non-constant part.
      if (thenExpr == null || elseExpr == null) {
        isConstant = false;
        return;
      }

      final JSExpression condition = expression.getCondition();
      if (condition != null) condition.accept(this);

      if (!isConstant) return;
      thenExpr.accept(this);
      if (!isConstant) return;
      elseExpr.accept(this);
    }

    @Override
    public void visitJSReferenceExpression(final @NotNull JSReferenceExpression expression) {
      // When variables are excluded, references are reported as not constant.
      if (!myIncludeVars) {
        isConstant = false;
        return;
      }

      // A reference resolving to nothing, to a non-JSElement, or to an element without const
      // status makes the expression non-constant.
      final PsiElement resolve = expression.resolve();
      if (resolve instanceof JSElement) {
        final JSElement refElement = (JSElement)resolve;
        if (refElement instanceof JSConstStatusOwner variable) {
          // On a cache hit the cached answer is ANDed into the current flag; on a miss the fresh
          // answer replaces the flag and is stored for later references to the same declaration.
          final Boolean isConst = isVariableConstant.get(variable);
          if (isConst != null) {
            isConstant &= isConst;
            return;
          }

          final boolean variableIsConst = variable.isConst();
          isVariableConstant.put(variable, variableIsConst);
          isConstant = variableIsConst;
        }
        else {
          isConstant = false;
        }
      }
      else {
        isConstant = false;
      }
    }
  }

  /**
   * Folds with a fresh private enum-member cache. The visitor is given the expression's parent, so
   * that when the expression is a TypeScript enum member initializer, references to earlier
   * members can be resolved. Null means the value could not be computed.
   */
  @Nullable
  public static Object computeConstantExpression(@Nullable final JSExpression expression) {
    if (expression == null) return null;
    return computeConstantExpression(expression, new JSComputeConstantExpressionVisitor(expression.getParent()));
  }

  /**
   * Works like the one-argument form, but enum members computed during the walk are read from and
   * written into the caller's map, keyed by member name, so results carry over between calls on
   * the same enum. The map is mutated.
   */
  public static Object computeConstantExpression(@Nullable final JSExpression expression, Map<String, Object> computedEnumFields) {
    if (expression == null) return null;
    return computeConstantExpression(expression, new JSComputeConstantExpressionVisitor(expression.getParent(), computedEnumFields));
  }

  private static Object computeConstantExpression(@Nullable final JSExpression expression, JSComputeConstantExpressionVisitor visitor) {
    if (expression == null) return null;
    // A successful visit leaves the top-level result on the stack; getResult pops it, or returns
    // null when nothing was pushed.
    expression.accept(visitor);

    return  visitor.getResult();
  }

  /**
   * Bottom-up constant folder. Each supported node visits its children, pops their results through
   * getResult and pushes one result through pushValue. When a child pushes nothing or null,
   * getResult returns null and the parent returns without pushing, so failure reaches the root as
   * an empty stack.
   */
  private static final class JSComputeConstantExpressionVisitor extends JSElementVisitor {
    private final Stack<Object> myStack = new Stack<>();
    /**
     * Parent of the root expression; only reference resolution reads it, and only when it is a
     * TypeScript enum field.
     */
    private final PsiElement myParent;
    /**
     * Maps enum member names to computed values. It is shared with the nested visitors created for
     * earlier members' initializers, so a member computed once is reused for the rest of the walk.
     */
    private final Map<String, Object> myComputedEnumFields;

    private JSComputeConstantExpressionVisitor(PsiElement parent) {
      myParent = parent;
      myComputedEnumFields = new HashMap<>();
    }

    private JSComputeConstantExpressionVisitor(PsiElement parent, Map<String, Object> computedEnumFields) {
      myParent = parent;
      myComputedEnumFields = computedEnumFields;
    }

    @Nullable
    private Object getResult() {
      // An empty stack means the last visit pushed nothing, which callers treat like null. A
      // popped null also clears whatever lies underneath, so no leftover entry can be popped later
      // as a different child's value.
      if (myStack.isEmpty()) return null;
      final Object res = myStack.pop();
      if(res == null) {
        myStack.clear();
      }
      return res;
    }

    @Override
    public void visitJSParenthesizedExpression(final @NotNull JSParenthesizedExpression node) {
      JSExpression innerExpression = node.getInnerExpression();
      if (innerExpression != null) innerExpression.accept(this);
    }

    @Override
    public void visitJSLiteralExpression(final @NotNull JSLiteralExpression node) {
      // Numbers take the literal's parsed value, quoted strings lose their quotes (templates use
      // their string value), and the exact texts true and false become Booleans. Any other
      // literal, such as null, pushes null, which fails the enclosing computation.
      Object value = null;
      final String text = node.getText();
      if (node.isNumericLiteral()) {
        value = node.getValue();
      }
      else if (node.isQuotedLiteral()) {
        value = (node instanceof JSStringTemplateExpression) ? String.valueOf(node.getStringValue()) : StringUtil.unquoteString(text);
      }
      else {
        final boolean equalsWithTrue = "true".equals(text);
        if (equalsWithTrue || "false".equals(text)) {
          value = equalsWithTrue;
        }
      }

      pushValue(value);
    }

    /**
     * Narrows numbers to the smallest exact Java type before pushing, so equal values compare
     * equal later however they were produced. Whole doubles become Integer when they fit and Long
     * otherwise: 3.0 becomes 3, 5.0E9 becomes 5000000000L, and 2.5 stays a Double. NaN and -0.0
     * fail both checks because Double.equals compares bit patterns, so they stay Doubles. Longs
     * that fit in an int become Integer.
     */
    private void pushValue(Object value) {
      if (value instanceof Double) {
        int intValue = (int)((Double)value).doubleValue();
        if(Double.valueOf(intValue).equals(value)) {
          value = intValue;
        } else {
          long rounded = (long)((Double)value).doubleValue();
          if(Double.valueOf(rounded).equals(value)) {
            value = rounded;
          }
        }
      }

      if (value instanceof Long) {
        int intValue = (int)((Long)value).longValue();
        if(Long.valueOf(intValue).equals(value)) {
          value = intValue;
        }
      }
      
      myStack.push(value);
    }

    @Override
    public void visitJSConditionalExpression(final @NotNull JSConditionalExpression node) {
      final JSExpression condition = node.getCondition();
      if (condition != null) condition.accept(this);

      // The condition's result is popped before any branch is visited, so only the chosen branch's
      // value is left on the stack: with a truthy condition, "c ? 1 : f()" folds to 1 without
      // looking at f(). A missing or uncomputable condition pushes nothing.
      Object value = getResult();
      if (value == null) return;

      final JSExpression expression = toBoolean(value) ? node.getThenBranch() : node.getElseBranch();
      if (expression == null) {
        return;
      }
      
      expression.accept(this);
    }

    @Override
    public void visitJSPrefixExpression(@NotNull final JSPrefixExpression node) {
      final JSExpression expression = node.getExpression();
      if (expression == null) {
        return;
      }
      
      expression.accept(this);
      Object value = getResult();
      if (value == null) return;
      
      final IElementType operationSign = node.getOperationSign();
      // The operand is converted to a number up front, even for !, which uses the original value
      // instead. Negation is done in double and then narrowed, so -5 comes back as Integer -5. ~
      // works on the 64-bit long, so ~5 gives Integer -6. + pushes the converted number, and any
      // other sign, such as ++ or --, pushes null.
      final Number number = toNumber(value);
      if (operationSign == JSTokenTypes.MINUS) {
        value = -number.doubleValue();
      } else if (operationSign == JSTokenTypes.TILDE) {
        value = (~number.longValue());
      } else if (operationSign == JSTokenTypes.EXCL) {
        value = !toBoolean(value);
      } else if (operationSign == JSTokenTypes.PLUS) {
        value = number;
      } else {
        value = null;
      }

      pushValue(value);
    }

    @Override
    public void visitJSReferenceExpression(@NotNull JSReferenceExpression node) {
      final JSExpression qualifier = node.getQualifier();
      if (qualifier != null && !(qualifier instanceof JSReferenceExpression)) {
        // only plain references or references qualified by a name are handled
        return;
      }
      
      // Outside a TypeScript enum field initializer references are not folded, and nothing is
      // pushed.
      if (!(myParent instanceof TypeScriptEnumField)) {
        return;
      }

      String name = node.getReferenceName();
      // The cache is looked up by bare name before the qualifier check below, so a cached member
      // is returned whatever its qualifier.
      if (myComputedEnumFields.containsKey(name)) {
        pushValue(myComputedEnumFields.get(name));
        return;
      }

      final TypeScriptEnum owner = ((TypeScriptEnumField)myParent).getOwner();

      if (owner == null) {
        return;
      }

      // A qualified reference must name the owning enum: inside enum E, E.A is searched but F.A
      // pushes nothing.
      if (qualifier != null && !Objects.equals(owner.getName(), ((JSReferenceExpression) qualifier).getReferenceName())) {
        return;
      }

      // Replays the members declared before the current field in source order and tracks implicit
      // numbering: a member without an initializer gets the previous value plus one, starting from
      // 0. For enum E { A, B = 5, C, D = C }, folding D counts A as 0, folds B to 5, then reaches
      // C as 6, pushes it and caches C under its name.
      JSField[] fields = owner.getFields();
      int prevIntValue = -1;

      for (JSField field : fields) {
        // Only earlier members are considered. Because the loop stops at the current field or at
        // anything at or after its offset, a forward reference or a self reference finds nothing
        // and pushes nothing.
        if (field == myParent || field.getTextOffset() >= myParent.getTextOffset()) {
          break;
        }
        final JSExpression fieldInitializer = field.getInitializer();

        if (fieldInitializer == null) {
          prevIntValue++;
          if (field instanceof TypeScriptEnumField && Objects.equals(field.getName(), node.getReferenceName())) {
            pushValue(prevIntValue);
            myComputedEnumFields.put(field.getName(), prevIntValue);
            return;
          }
        }
        else {
          // Each earlier initializer is folded by a nested visitor whose parent is that
          // initializer's parent, so it can refer to members before it; the shared map carries
          // results both ways. An initializer that cannot be folded leaves prevIntValue unchanged,
          // so the next implicit member counts on from the last known number.
          Object constantValue = computeConstantExpression(fieldInitializer, new JSComputeConstantExpressionVisitor(fieldInitializer.getParent(), myComputedEnumFields));

          if (constantValue != null) {
            if (field instanceof TypeScriptEnumField && Objects.equals(field.getName(), node.getReferenceName())) {
              pushValue(constantValue);
              myComputedEnumFields.put(field.getName(), constantValue);
              return;
            }

            // implicit values after a non-numeric initializer can't be computed
            if (!(constantValue instanceof Number)) {
              return;
            }

            // intValue truncates: a member initialized to 2.5 gives the next implicit member 3.
            prevIntValue = ((Number)constantValue).intValue();
          }
        }
      }
    }

    @Override
    public void visitJSPostfixExpression(@NotNull JSPostfixExpression node) {
      final JSExpression expression = node.getExpression();
      if (expression == null) return;

      expression.accept(this);

      // The operand's value is popped and pushed again, moved by one through
      // computeIncrementDecrementExpression; 4 with ++ pushes 5. Non-BigInteger values go through
      // longValue first, so 2.5 with ++ gives 3.
      Object result = getResult();
      if (result == null) return;

      Number number = toNumber(result);
      Number value = computeIncrementDecrementExpression(number, node.getOperationSign());
      pushValue(value);
    }

    @Override
    public void visitJSBinaryExpression(final @NotNull JSBinaryExpression node) {
      JSExpression lOperand = node.getLOperand();
      if (lOperand == null) {
        return;
      }
      
      lOperand.accept(this);
      // Both operands must fold. The left result is popped before the right operand is visited,
      // and a missing or uncomputable operand on either side returns without pushing. The right
      // side is folded even for && and ||, so "false && f()" is not computable.
      Object leftValue = getResult();
      if (leftValue == null) {
        return;
      }

      JSExpression rOperand = node.getROperand();
      if (rOperand == null) {
        return;
      }

      rOperand.accept(this);
      Object rightValue = getResult();
      if(rightValue == null){
        return;
      }

      Object value = null;
      final IElementType operationSign = node.getOperationSign();
      if (operationSign == JSTokenTypes.EQEQEQ || operationSign == JSTokenTypes.NEQEQ) {
        // Strict (in)equality uses Java equals on the narrowed values, so 1 === 1.0 holds after
        // narrowing, while 1 === true and an Integer against a BigInteger do not.
        final boolean eq = leftValue.equals(rightValue);

        value = (operationSign == JSTokenTypes.EQEQEQ) == eq;
      }
      if (operationSign == JSTokenTypes.EQEQ) {
        // Loose equality goes through computeEquality, which converts strings and Booleans to
        // numbers when the types differ.
        value = computeEquality(leftValue, rightValue);
      } else if (operationSign == JSTokenTypes.NE) {
        value = !computeEquality(leftValue, rightValue);
      }

      else if (operationSign == JSTokenTypes.ANDAND) {
        Boolean leftBoolean = toBoolean(leftValue);
        // && and || yield one of the operand values rather than a Boolean: 0 && 5 gives 0, and ""
        // || "x" gives "x".
        value = !leftBoolean ? leftValue : rightValue;
      } else if (operationSign == JSTokenTypes.OROR) {
        Boolean leftBoolean = toBoolean(leftValue);
        value = leftBoolean ? leftValue : rightValue;
      }

      //string concatenation
      else if (operationSign == JSTokenTypes.PLUS && (leftValue instanceof String || rightValue instanceof String)) {
        // When either side is a String, + concatenates the Java string forms, so 1 + "a" gives
        // "1a" and 2.5 + "" gives "2.5".
        value = leftValue.toString() + rightValue.toString();
      }
      else if (leftValue instanceof BigInteger && rightValue instanceof BigInteger) {
        // Two BigInteger operands are combined exactly. Division and remainder by zero push null,
        // which fails the computation; exponents and shift counts are taken with intValue.
        final BigInteger leftNumber = (BigInteger)leftValue;
        final BigInteger rightNumber = (BigInteger)rightValue;
        if (operationSign == JSTokenTypes.PLUS) {
          value = leftNumber.add(rightNumber);
        } else if (operationSign == JSTokenTypes.MINUS) {
          value = leftNumber.subtract(rightNumber);
        } else if (operationSign == JSTokenTypes.MULT) {
          value = leftNumber.multiply(rightNumber);
        } else if (operationSign == JSTokenTypes.MULTMULT) {
          value = leftNumber.pow(rightNumber.intValue());
        } else if (operationSign == JSTokenTypes.DIV) {
          if (!BigInteger.ZERO.equals(rightNumber)) {
            value = leftNumber.divide(rightNumber);
          }
        } else if (operationSign == JSTokenTypes.PERC) {
          if (!BigInteger.ZERO.equals(rightNumber)) {
            value = leftNumber.remainder(rightNumber);
          }
        }

        //int operations
        else if (operationSign == JSTokenTypes.LTLT) {
          value = leftNumber.shiftLeft(rightNumber.intValue());
        } else if (operationSign == JSTokenTypes.GTGT) { //todo >>>
          value = leftNumber.shiftRight(rightNumber.intValue());
        } else if (operationSign == JSTokenTypes.LT) {
          value = leftNumber.compareTo(rightNumber) < 0;
        } else if (operationSign == JSTokenTypes.GT) {
          value = leftNumber.compareTo(rightNumber) > 0;
        } else if (operationSign == JSTokenTypes.LE) {
          value = leftNumber.compareTo(rightNumber) <= 0;
        } else if (operationSign == JSTokenTypes.GE) {
          value = leftNumber.compareTo(rightNumber) >= 0;
        } else if (operationSign == JSTokenTypes.AND) {
          value = leftNumber.and(rightNumber);
        } else if (operationSign == JSTokenTypes.OR) {
          value = leftNumber.or(rightNumber);
        } else if (operationSign == JSTokenTypes.XOR) {
          value = leftNumber.xor(rightNumber);
        }
      }
      else {
        // Mixed or non-BigInteger operands are converted with toNumber. Arithmetic and comparisons
        // run in double and are then narrowed by pushValue, so 6 / 2 gives Integer 3 and 7 / 2
        // gives 3.5; dividing by zero gives an infinite or NaN Double.
        Number leftNumber = toNumber(leftValue);
        Number rightNumber = toNumber(rightValue);
        if (operationSign == JSTokenTypes.PLUS) {
          value = leftNumber.doubleValue() + rightNumber.doubleValue();
        } else if (operationSign == JSTokenTypes.MINUS) {
          value = leftNumber.doubleValue() - rightNumber.doubleValue();
        } else if (operationSign == JSTokenTypes.MULT) {
          value = leftNumber.doubleValue() * rightNumber.doubleValue();
        } else if (operationSign == JSTokenTypes.MULTMULT) {
          value = Math.pow(leftNumber.doubleValue(), rightNumber.doubleValue());
        } else if (operationSign == JSTokenTypes.DIV) {
          value = leftNumber.doubleValue() / rightNumber.doubleValue();
        } else if (operationSign == JSTokenTypes.PERC) {
          value = leftNumber.doubleValue() % rightNumber.doubleValue();
        }

        //int operations
        else if (operationSign == JSTokenTypes.LTLT) {
          // Shifts and bitwise operators work on 64-bit longs, so 1 << 40 gives 1099511627776L.
          value = leftNumber.longValue() << (int)rightNumber.longValue();
        } else if (operationSign == JSTokenTypes.GTGT) {
          value = leftNumber.longValue() >> (int)rightNumber.longValue();
        } else if (operationSign == JSTokenTypes.GTGTGT) {
          value = leftNumber.longValue() >>> (int)rightNumber.longValue();
        } else if (operationSign == JSTokenTypes.LT) {
          value = leftNumber.doubleValue() < rightNumber.doubleValue();
        } else if (operationSign == JSTokenTypes.GT) {
          value = leftNumber.doubleValue() > rightNumber.doubleValue();
        } else if (operationSign == JSTokenTypes.LE) {
          value = leftNumber.doubleValue() <= rightNumber.doubleValue();
        } else if (operationSign == JSTokenTypes.GE) {
          value = leftNumber.doubleValue() >= rightNumber.doubleValue();
        } else if (operationSign == JSTokenTypes.AND) {
          value = leftNumber.longValue() & rightNumber.longValue();
        } else if (operationSign == JSTokenTypes.OR) {
          value = leftNumber.longValue() | rightNumber.longValue();
        } else if (operationSign == JSTokenTypes.XOR) {
          value = leftNumber.longValue() ^ rightNumber.longValue();
        }
      }

      // When no branch matched the operator, value is still null here; pushing it makes the
      // enclosing getResult return null and clear the stack.
      pushValue(value);
    }

    /**
     * Strings are parsed, true and false become 1L and 0L, and anything else is cast, so it must
     * already be a Number.
     */
    private static @NotNull Number toNumber(final Object value) {
      Number number;
      if (value instanceof String) number = getNumericValue((String)value);
      else if (value instanceof Boolean) number = ((Boolean)value) ? 1L : 0L ;
      else number = (Number)value;
      return number;
    }

    /**
     * Tries tryParseBigInt first. Otherwise a leading '+' is dropped and the text goes to the
     * ordinary numeric parser, with NaN returned when that parser returns null.
     */
    private static @NotNull Number getNumericValue(final String text) {
      final BigInteger bigInteger = JSNumberParser.tryParseBigInt(text);
      if (bigInteger != null) {
        return bigInteger;
      }

      String prefixTrimmed = text;
      if (StringUtil.startsWithChar(prefixTrimmed, '+')) {
        prefixTrimmed = prefixTrimmed.substring(1);
      }
      final Double d = JSNumberParser.tryParseNumericValue(prefixTrimmed, false);
      return d != null ? d : Double.NaN;
    }

    /**
     * Non-empty strings are true, numbers are true unless they are 0 or NaN (so -0.0 is false),
     * and Booleans pass through unchanged.
     */
    private static @NotNull Boolean toBoolean(final Object value) {
      Boolean b;
      if (value instanceof String) b = ((String)value).length() > 0;
      else if (value instanceof Number) {
        final double doubleValue = ((Number)value).doubleValue();
        b = doubleValue != 0 && !Double.isNaN(doubleValue);
      }
      else b = (Boolean)value;

      return b;
    }

    /**
     * Two BigIntegers compare exactly, any other pair of numbers compares as doubles, and
     * same-class values use equals. A string or Boolean facing a different type is converted with
     * toNumber and compared again: "1" == 1 becomes 1 == 1, true == 1 becomes 1L == 1, and "1" ==
     * true converts the Boolean first, then the string. Pairs matching none of these cases are
     * unequal.
     */
    private static boolean computeEquality(Object leftValue, Object rightValue) {
      if (leftValue instanceof BigInteger && rightValue instanceof BigInteger) {
        return leftValue.equals(rightValue);
      }
      if (leftValue instanceof Number && rightValue instanceof Number) {
        return ((Number) leftValue).doubleValue() == ((Number) rightValue).doubleValue();
      }
      //same types
      else if (leftValue.getClass() == rightValue.getClass()) {
        return leftValue.equals(rightValue);
        //number vs string
      }
      else if (leftValue instanceof Number && rightValue instanceof String) {
        return computeEquality(leftValue, toNumber(rightValue));
        //string vs number
      }
      else if (leftValue instanceof String && rightValue instanceof Number) {
        return computeEquality(toNumber(leftValue), rightValue);
        //number vs booleans
      }
      else if (leftValue instanceof Boolean) {
        return computeEquality(toNumber(leftValue), rightValue);
      }
      else if (rightValue instanceof Boolean) {
        return computeEquality(leftValue, toNumber(rightValue));
      }
      else {
        return false;
      }
    }

    /**
     * ++ and -- add or subtract one, exactly for BigInteger and on the long value otherwise; any
     * other sign returns null.
     */
    private static @Nullable Number computeIncrementDecrementExpression(final @NotNull Number value, final IElementType operationSign) {
      Number v = null;
      if (operationSign == JSTokenTypes.PLUSPLUS) {
        if (value instanceof BigInteger) {
          v = ((BigInteger)value).add(BigInteger.ONE);
        }
        else {
          v = value.longValue() + 1;
        }
      } else if (operationSign == JSTokenTypes.MINUSMINUS)  {
        if (value instanceof BigInteger) {
          v = ((BigInteger)value).subtract(BigInteger.ONE);
        }
        else {
          v = value.longValue() - 1;
        }
      }
      return v;
    }
  }
}
