package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Optional;

/**
 * Finds the type an expression (or a property of an object literal) is expected to have from where it stands: the
 * declared type of the variable it initializes or the target it is assigned to, the parameter it is passed to,
 * the declared return type of the function it is returned from, or, inside an object or array literal, a
 * conditional or a default ({@code ||}, {@code ??}), what the enclosing expression is expected to be.
 */
public class ExpectedTypeEvaluator {
  protected final @NotNull PsiElement myParent;
  protected final @NotNull JSExpectedTypeKind myExpectedTypeKind;

  public ExpectedTypeEvaluator(@NotNull PsiElement parent, @NotNull JSExpectedTypeKind expectedTypeKind) {
    myParent = parent;
    myExpectedTypeKind = expectedTypeKind;
  }

  public @Nullable JSType findExpectedType() {
    // Guarded per parent: a nested request for the same parent, while this one runs, gets null
    // instead of recursing.
    return RecursionManager.doPreventingRecursion(myParent, false, () -> findExpectedType(myParent));
  }

  protected @Nullable JSType findExpectedType(@NotNull PsiElement element) {
    // A property's expected type comes from its name in the literal's expected type, not from its
    // position.
    if (element instanceof JSProperty) {
      return getPropertyExpectedType((JSProperty)element);
    }
    PsiElement context = element.getParent();
    // Parentheses are transparent. element moves up with them, so the identity checks below
    // compare against the outermost parenthesized expression.
    while (context instanceof JSParenthesizedExpression) {
      element = context;
      context = context.getParent();
    }
    if (context == null) return null;

    if (context instanceof JSVariable) {
      JSVariable variable = (JSVariable)context;
      // Only the initializer of a variable with a written type gets one; untyped variables give
      // null.
      return variable.getInitializer() == element && variable.getTypeElement() != null ? variable.getJSType() : null;
    }
    if (context instanceof JSAssignmentExpression) {
      JSAssignmentExpression assignment = (JSAssignmentExpression)context;
      // Only the right side of a plain `=` is expected to match; compound assignments such as `+=`
      // give null.
      if (assignment.getROperand() != element || assignment.getOperationSign() != JSTokenTypes.EQ) return null;
      JSDefinitionExpression definition = assignment.getDefinitionExpression();
      JSExpression target = definition == null ? null : definition.getExpression();
      return target == null ? null : JSResolveUtil.getExpressionJSType(target);
    }
    if (context instanceof JSArgumentList) {
      PsiElement call = context.getParent();
      if (!(call instanceof JSCallLikeExpression)) return null;
      JSExpression[] arguments = ((JSArgumentList)context).getArguments();
      for (int i = 0; i < arguments.length; i++) {
        // The identity match yields the argument's index, e.g. 1 for the second argument.
        if (arguments[i] == element) return handleFunctionCallType((JSCallLikeExpression)call, i, myExpectedTypeKind);
      }
      return null;
    }
    if (context instanceof JSReturnStatement) {
      return getReturnExpectedType(context);
    }
    if (context instanceof JSFunction && ((JSFunction)context).isArrowFunction()) {
      // the body of an arrow function is its returned value
      return getReturnExpectedType(element);
    }
    if (context instanceof JSProperty) {
      JSProperty property = (JSProperty)context;
      return property.getInitializer() == element ? getPropertyExpectedType(property) : null;
    }
    if (context instanceof JSArrayLiteralExpression) {
      // For `const a: number[] = [x]`, x is expected to be number, the component of the array's
      // expected type.
      JSType arrayType = findExpectedType(context);
      return getElementTypeOfArray(arrayType);
    }
    if (context instanceof JSConditionalExpression) {
      JSConditionalExpression conditional = (JSConditionalExpression)context;
      // The condition itself expects nothing; only the branches inherit the conditional's expected
      // type.
      return conditional.getThenBranch() == element || conditional.getElseBranch() == element ? findExpectedType(context) : null;
    }
    if (context instanceof JSBinaryExpression) {
      IElementType sign = ((JSBinaryExpression)context).getOperationSign();
      if (sign == JSTokenTypes.OROR || sign == JSTokenTypes.QUEST_QUEST || sign == JSTokenTypes.ANDAND) {
        // Only the right operand inherits: with `a || b` expected to be T, b is expected to be T,
        // while a gets null.
        return ((JSBinaryExpression)context).getROperand() == element ? findExpectedType(context) : null;
      }
      return null;
    }
    return null;
  }

  /**
   * The declared return type of the function the element is returned from; for an async function, the type
   * its promise resolves to.
   */
  private @Nullable JSType getReturnExpectedType(@NotNull PsiElement element) {
    JSFunction function = PsiTreeUtil.getParentOfType(element, JSFunction.class);
    // Without a declared return type there is nothing to expect. Generators are excluded because
    // their declared type is not the type of a returned value.
    if (function == null || function.getReturnTypeStructure() == null || function.isGenerator()) return null;
    JSType returnType = function.getReturnType();
    if (returnType != null && function.isAsync()) {
      // For an async function declared as Promise<T> this gives T. When no component is found, the
      // declared type is kept.
      JSType awaited = JSTypeUtils.getPromiseComponentTypeOrNull(returnType);
      return awaited != null ? awaited : returnType;
    }
    return returnType;
  }

  /**
   * The type of the property of the same name in the type the object literal is expected to have.
   */
  private @Nullable JSType getPropertyExpectedType(@NotNull JSProperty property) {
    String name = property.getName();
    PsiElement literal = property.getParent();
    if (name == null || !(literal instanceof JSObjectLiteralExpression)) return null;
    JSType literalType = findExpectedType(literal);
    if (literalType == null) return null;
    JSRecordType.PropertySignature signature = literalType.asRecordType(literal).findPropertySignature(name);
    return signature == null ? null : signature.getJSType();
  }

  private static @Nullable JSType getElementTypeOfArray(@Nullable JSType arrayType) {
    return arrayType == null ? null : JSTypeUtils.getIndexableComponentType(arrayType);
  }

  /**
   * The type of the parameter that receives the argument at the index in the call: the parameter type of the
   * first signature of the callee that has the parameter, a rest parameter taking all arguments from its position.
   */
  public static @Nullable JSType handleFunctionCallType(@NotNull JSCallLikeExpression callExpression,
                                                       int index,
                                                       @NotNull JSExpectedTypeKind kind) {
    JSExpression method = callExpression.getMethodExpression();
    if (method == null || index < 0) return null;
    JSType calleeType = JSResolveUtil.getExpressionJSType(method);
    if (calleeType == null) return null;
    // Overloads: the first signature with a parameter at the index wins. With f(a) and f(a, b),
    // index 1 takes b's type from the second.
    Optional<JSType> functionType = JSTypeUtils.getFunctionType(calleeType, true, callExpression)
      .filter(type -> type instanceof JSFunctionType && getParameterType((JSFunctionType)type, index) != null)
      .findFirst();
    return functionType.map(type -> getParameterType((JSFunctionType)type, index)).orElse(null);
  }

  private static @Nullable JSType getParameterType(@NotNull JSFunctionType functionType, int index) {
    List<JSParameterTypeDecorator> parameters = functionType.getParameters();
    // An index past the list matches only a trailing rest. With f(a, ...r: string[]), index 3
    // gives string.
    if (parameters.isEmpty()) return null;
    JSParameterTypeDecorator parameter;
    if (index < parameters.size()) {
      parameter = parameters.get(index);
    }
    else {
      parameter = parameters.get(parameters.size() - 1);
      if (!parameter.isRest()) return null;
    }
    JSType type = parameter.getInferredType();
    // A rest parameter's array type is reduced to its element type; if it has none, the type is
    // kept as is.
    if (type != null && parameter.isRest()) {
      JSType component = JSTypeUtils.getIndexableComponentType(type);
      if (component != null) return component;
    }
    return type;
  }
}
