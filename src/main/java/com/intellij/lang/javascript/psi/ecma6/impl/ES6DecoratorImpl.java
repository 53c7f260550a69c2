/*
 * Implements the decorator element over its AST, taking the first expression child as the
 * decorator body and splitting it into callee and arguments when that body is a call; it is never
 * treated as a require, define or elvis call.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.ecma6.ES6Decorator;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A decorator `@expression` or `@expression(arguments)`; it calls what the expression names.
 */
public class ES6DecoratorImpl extends JSStubElementImpl<JSStubElement<ES6Decorator>> implements ES6Decorator {
  public ES6DecoratorImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public JSExpression replace(@NotNull JSExpression other) {
    return JSChangeUtil.replaceExpression(this, other);
  }

  @Override
  public @Nullable JSExpression getExpression() {
    // Takes the first child whose element type is in the extended expression set, and returns null
    // when no such child exists.
    ASTNode node = getNode().findChildByType(JSExtendedLanguagesTokenSetProvider.EXPRESSIONS);
    return node != null ? (JSExpression)node.getPsi() : null;
  }

  /**
   * The decorating function: the callee when the decorator is called, else its expression.
   */
  @Override
  public @Nullable JSExpression getMethodExpression() {
    JSExpression expression = getExpression();
    // For @Component({a: 1}) this is Component; for @sealed it is sealed itself; a missing
    // expression gives null.
    return expression instanceof JSCallExpression call ? call.getMethodExpression() : expression;
  }

  @Override
  public @Nullable JSExpression getStubSafeMethodExpression() {
    // Reads the AST through getMethodExpression, so no stub data is used here.
    return getMethodExpression();
  }

  @Override
  public @Nullable JSArgumentList getArgumentList() {
    // Only the call form has arguments, so @sealed gives null.
    return getExpression() instanceof JSCallExpression call ? call.getArgumentList() : null;
  }

  @Override
  public boolean isRequireCall() {
    return false;
  }

  @Override
  public boolean isDefineCall() {
    return false;
  }

  @Override
  public boolean isElvis() {
    return false;
  }
}
