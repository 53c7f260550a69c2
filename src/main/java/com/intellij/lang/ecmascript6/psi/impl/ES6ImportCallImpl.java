package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ImportCall;
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.javascript.JSStringUtil;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.psi.PsiElement;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The dynamic import `import("module")`; the `import` keyword takes the place of a callee.
 */
public class ES6ImportCallImpl extends JSStubElementImpl<JSStubElement<ES6ImportCall>> implements ES6ImportCall {
  public ES6ImportCallImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public JSExpression replace(@NotNull JSExpression other) {
    return JSChangeUtil.replaceExpression(this, other);
  }

  @Override
  public @Nullable JSExpression getMethodExpression() {
    // There is no callee because `import` is a keyword, so callers must handle null here.
    return null;
  }

  @Override
  public @Nullable JSExpression getStubSafeMethodExpression() {
    // Same as getMethodExpression: there is no callee, even when read from stubs.
    return null;
  }

  @Override
  public @Nullable JSArgumentList getArgumentList() {
    // The parenthesized arguments; null if the parser produced no argument list.
    return findChildByClass(JSArgumentList.class);
  }

  /**
   * A dynamic import is never treated as a `require(...)` or `define(...)` call, nor as an elvis
   * call.
   */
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

  /**
   * The module name, when the first argument is a string literal.
   */
  @Override
  public @Nullable PsiElement getStringArgument() {
    JSExpression[] arguments = getArguments();
    // `import("./a")` returns the literal; `import(name)` and `import()` return null.
    return arguments.length > 0 && arguments[0] instanceof JSLiteralExpression literal && literal.isQuotedLiteral() ? literal : null;
  }

  /**
   * The modules a specifier of a dynamic import names, resolved from the context element; the specifier may be given
   * with its quotes.
   */
  public static @NotNull Collection<PsiElement> resolveReferencedElements(@Nullable PsiElement context, @NotNull String referenceText) {
    // Quotes are stripped first, so `"./a"` and `./a` resolve alike; the context may be null.
    return JSFileReferencesUtil.resolveModuleReference(context, JSStringUtil.unquoteStringLiteralValue(referenceText));
  }
}
