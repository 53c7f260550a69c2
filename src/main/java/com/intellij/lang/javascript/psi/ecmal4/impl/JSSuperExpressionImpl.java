/*
 * Implements the super expression node, plus a static helper that picks which constructor of a
 * class a call such as `super(...)` reaches. findConstructorInClass collects the class's
 * constructor functions and asks acceptsArgumentCount whether each can take the call's argument
 * count. It returns the first match, and otherwise falls back to the first constructor.
 */
package com.intellij.lang.javascript.psi.ecmal4.impl;

import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameterItem;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSSuperExpression;
import com.intellij.lang.javascript.psi.impl.JSExpressionImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The instance adds nothing to the base expression, and the constructor lookup is static, so it
 * needs no instance.
 */
public final class JSSuperExpressionImpl extends JSExpressionImpl implements JSSuperExpression {
  public JSSuperExpressionImpl(IElementType elementType) {
    super(elementType);
  }

  /**
   * The constructor of the class that a call such as `super(...)` or `this(...)` invokes: of several overloads, the
   * first that takes the call's number of arguments, else the first one; null when the class declares none.
   */
  public static @Nullable PsiElement findConstructorInClass(@NotNull JSClass jsClass, @NotNull JSCallExpression call,
                                                           @NotNull PsiElement context) {
    List<JSFunction> constructors = new ArrayList<>();
    for (JSFunction function : jsClass.getFunctions()) {
      if (function.isConstructor()) constructors.add(function);
    }
    // If no function is marked as a constructor, the result is whatever the class's getConstructor
    // gives.
    if (constructors.isEmpty()) return jsClass.getConstructor();
    int argumentCount = call.getArguments().length;
    for (JSFunction constructor : constructors) {
      if (acceptsArgumentCount(constructor, argumentCount)) return constructor;
    }
    // No overload fits the count, so the first declared one is returned instead of null; the list
    // is non-empty here.
    return constructors.get(0);
  }

  private static boolean acceptsArgumentCount(@NotNull JSFunction function, int count) {
    int required = 0;
    JSParameterItem[] parameters = function.getParameters();
    for (JSParameterItem parameter : parameters) {
      // A rest parameter absorbs any surplus, so only the required ones before it matter: for `(a,
      // b?, ...r)` with 1 argument, required is 1 and 1 >= 1 holds.
      if (parameter.isRest()) return count >= required;
      if (!parameter.isOptional()) required++;
    }
    // Without a rest parameter, the count must lie between the required and total counts: for `(a,
    // b?)`, 0 fails, 1 and 2 pass, and 3 fails.
    return count >= required && count <= parameters.length;
  }
}
