package com.intellij.lang.javascript.index;

import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpressionKind;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the names that code declares symbols under, without resolving anything.
 */
public final class JSSymbolUtil {
  private JSSymbolUtil() {
  }

  /**
   * Whether the expression is a chain of plain names, such as {@code a.b.c}, so its text names a symbol.
   */
  public static boolean isAccurateReferenceExpression(@Nullable JSExpression expression) {
    while (expression instanceof JSReferenceExpression reference) {
      // A link without a name makes the whole chain inaccurate.
      if (reference.getReferenceName() == null) return false;
      expression = reference.getQualifier();
    }
    // The chain must end in a plain name; `this.a` or `f().a` ends in another expression and is
    // not accurate.
    return expression == null;
  }

  /**
   * The components of an accurate reference, outermost first, or null when it is not accurate.
   */
  private static @Nullable List<String> getAccurateComponents(@Nullable JSExpression expression) {
    List<String> components = new ArrayList<>();
    while (expression instanceof JSReferenceExpression reference) {
      String name = reference.getReferenceName();
      // An unnamed link, or a chain that does not end in a plain name, gives null, as in
      // isAccurateReferenceExpression.
      if (name == null) return null;
      components.add(name);
      expression = reference.getQualifier();
    }
    if (expression != null) return null;
    // The walk meets the last name first: `a.b.c` is read as c, b, a and reversed to a, b, c. A
    // null expression gives an empty list, not null.
    Collections.reverse(components);
    return components;
  }

  public static @Nullable JSQualifiedName getAccurateReferenceName(@Nullable JSExpression expression) {
    List<String> components = getAccurateComponents(expression);
    return components != null ? JSQualifiedNameImpl.fromComponents(components) : null;
  }

  /**
   * Whether the expression is exactly the accurate reference with the given components, such as
   * {@code Object.defineProperty}.
   */
  public static boolean isAccurateReferenceExpressionName(@Nullable JSReferenceExpression expression, String @NotNull ... names) {
    List<String> components = getAccurateComponents(expression);
    // The whole chain must match. `Object.defineProperty` matches the names Object,
    // defineProperty; `x.Object.defineProperty` does not.
    return components != null && components.equals(List.of(names));
  }

  /**
   * The text of the qualifier of an accurate reference, such as {@code a.b} for {@code a.b.c}.
   */
  public static @Nullable String getQualifierOfExprAsString(@Nullable JSExpression expression) {
    if (!(expression instanceof JSReferenceExpression)) return null;
    // For `a.b.c` the qualifier `a.b` is read; anything but a reference expression gives null.
    return JSQualifiedNameImpl.toString(getAccurateReferenceName(((JSReferenceExpression)expression).getQualifier()));
  }

  /**
   * Whether the reference is {@code exports} or {@code module.exports}, or a member of them.
   */
  public static boolean isExplicitExportReference(@Nullable JSReferenceExpression expression) {
    List<String> components = getAccurateComponents(expression);
    if (components == null || components.isEmpty()) return false;
    // This covers `exports` and every chain starting with it, such as `exports.x`.
    if (components.get(0).equals("exports")) return true;
    // `module.exports` and its members count; `module` alone or `module.x` does not.
    return components.size() >= 2 && components.get(0).equals("module") && components.get(1).equals("exports");
  }

  public static boolean isNullLiteral(@Nullable JSExpression expression) {
    return expression instanceof JSLiteralExpression &&
           ((JSLiteralExpression)expression).getExpressionKind(false) == JSLiteralExpressionKind.NULL;
  }

  public static boolean isUndefinedExpression(@Nullable JSExpression expression) {
    if (expression instanceof JSLiteralExpression) {
      return ((JSLiteralExpression)expression).getExpressionKind(false) == JSLiteralExpressionKind.UNDEFINED;
    }
    // Only an unqualified `undefined` reference counts; `x.undefined` names a property.
    return expression instanceof JSReferenceExpression && ((JSReferenceExpression)expression).getQualifier() == null &&
           "undefined".equals(((JSReferenceExpression)expression).getReferenceName());
  }

  /**
   * The name as a property name in code: quoted when it is not an identifier.
   *
   * @param preferDotAccess whether a valid identifier is written after a dot rather than alone
   */
  public static @NotNull String quoteIfSpecialPropertyName(@NotNull String name, boolean preferDotAccess, char quote) {
    // `foo` gives `.foo` with preferDotAccess and `foo` without. `my-key` with quote `"` gives
    // `"my-key"`.
    if (isIdentifier(name)) return preferDotAccess ? "." + name : name;
    // Backslashes are doubled first, so the backslash put before each quote is not doubled again:
    // `a'b` with quote `'` gives `'a\'b'`.
    String escaped = name.replace("\\", "\\\\").replace(String.valueOf(quote), "\\" + quote);
    return quote + escaped + quote;
  }

  private static boolean isIdentifier(@NotNull String name) {
    // Java's identifier character classes are used; they accept `$` and `_`. An empty name is
    // quoted.
    if (name.isEmpty() || !Character.isJavaIdentifierStart(name.charAt(0))) return false;
    for (int i = 1; i < name.length(); i++) {
      if (!Character.isJavaIdentifierPart(name.charAt(i))) return false;
    }
    return true;
  }

  /**
   * The namespace an accurate reference names, such as {@code a.b} for the expression {@code a.b}.
   */
  public static @Nullable JSNamespace createNamespaceFromReferenceExpression(@NotNull JSReferenceExpression expression,
                                                                            @NotNull JSContext context,
                                                                            boolean isStrict,
                                                                            boolean isLocal) {
    JSQualifiedName name = getAccurateReferenceName(expression);
    if (name == null) return null;
    return JSNamedTypeFactory.createNamespace(name, context, expression, isStrict, isLocal);
  }

  /**
   * The namespace an expression stands for, read from its text alone.
   */
  public static @Nullable JSNamespace evaluateNamespaceLocally(@Nullable JSExpression expression) {
    if (expression instanceof JSParenthesizedExpression) {
      // Parentheses change nothing: `(a.b)` gives the namespace of `a.b`.
      return evaluateNamespaceLocally(((JSParenthesizedExpression)expression).getInnerExpression());
    }
    if (expression instanceof JSReferenceExpression) {
      // Since only the text is read, the namespace is static, not strict and not local.
      return createNamespaceFromReferenceExpression((JSReferenceExpression)expression, JSContext.STATIC, false, false);
    }
    return null;
  }

  /**
   * The namespace an expression stands for: the class {@code this} is in, or what its text names.
   */
  public static @Nullable JSNamespace findNamespace(@Nullable JSExpression expression) {
    if (expression instanceof JSThisExpression) {
      // The search starts above the expression; `this` outside any class gives null.
      JSClass jsClass = PsiTreeUtil.getContextOfType(expression, JSClass.class, true);
      return jsClass != null ? jsClass.getJSNamespace() : null;
    }
    return evaluateNamespaceLocally(expression);
  }

  /**
   * The call that invokes the function expression right where it is written, as in {@code (function() {...})()}.
   */
  public static @Nullable JSCallExpression getAnonymousFunCall(@NotNull JSFunctionExpression function) {
    PsiElement parent = function.getParent();
    // Any number of parentheses around the function is skipped, as in `((function() {}))()`.
    while (parent instanceof JSParenthesizedExpression) {
      parent = parent.getParent();
    }
    if (parent instanceof JSCallExpression call) {
      JSExpression method = call.getMethodExpression();
      while (method instanceof JSParenthesizedExpression) {
        method = ((JSParenthesizedExpression)method).getInnerExpression();
      }
      // The function must be the callee itself; a call that only takes it as an argument gives
      // null.
      if (method == function) return call;
    }
    return null;
  }

  /**
   * Whether the element is the constructor of a class.
   */
  public static boolean isDefinitelyConstructor(@Nullable PsiElement element) {
    return element instanceof JSFunction && ((JSFunction)element).isConstructor();
  }

  /**
   * For a parameter of an AMD module factory, {@code define(["dep"], function(dep) {...})}, the literal that names its
   * module.
   */
  public static @Nullable JSLiteralExpression getParameterInitializationIfRequireArgument(@NotNull JSParameter parameter) {
    JSFunction function = PsiTreeUtil.getParentOfType(parameter, JSFunction.class);
    // Only the nearest enclosing function is checked, and it must be a function expression.
    if (!(function instanceof JSFunctionExpression)) return null;
    JSCallExpression call = PsiTreeUtil.getParentOfType(function, JSCallExpression.class);
    // Only `define` and `require` calls count.
    if (call == null || !(call.isDefineCall() || call.isRequireCall())) return null;
    // The factory must be a direct argument of that call.
    if (!List.of(call.getArguments()).contains(function)) return null;
    // The parameter's position picks the dependency: in `define(["a", "b"], function(x, y)
    // {...})`, parameter y gives `"b"`.
    int index = List.of(function.getParameters()).indexOf(parameter);
    if (index < 0) return null;
    for (JSExpression argument : call.getArguments()) {
      if (argument instanceof com.intellij.lang.javascript.psi.JSArrayLiteralExpression array) {
        JSExpression[] modules = array.getExpressions();
        // The first array argument is the dependency list; a list too short or a non-literal entry
        // gives null.
        return index < modules.length && modules[index] instanceof JSLiteralExpression ? (JSLiteralExpression)modules[index] : null;
      }
    }
    return null;
  }

  /**
   * Whether the two elements can declare members of one namespace: they are declared under the same qualifier.
   */
  public static boolean canElementsBeFromSameNamespace(@NotNull PsiElement first, @NotNull PsiElement second) {
    JSClass firstClass = PsiTreeUtil.getContextOfType(first, JSClass.class, true);
    JSClass secondClass = PsiTreeUtil.getContextOfType(second, JSClass.class, true);
    // Inside a class, both must share that class, so a class member never matches a top-level
    // element.
    if (firstClass != null || secondClass != null) return Objects.equals(firstClass, secondClass);
    // Outside classes, the same file is enough.
    return Objects.equals(first.getContainingFile(), second.getContainingFile());
  }
}
