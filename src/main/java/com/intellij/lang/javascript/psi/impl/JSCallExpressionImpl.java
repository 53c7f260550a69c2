/*
 * A tree element for a call that finds its callee and argument list among its child nodes through
 * token-set lookups. Static node-level finders serve callers holding raw AST nodes, and the PSI
 * getters wrap them. Several predicates classify the call by its callee or tokens: unqualified
 * `require` or `define` names, an elvis token for the optional form, and a meta-property callee
 * for phased imports.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSCallLikeExpressionCommon;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A call `callee(arguments)`, also `callee?.(arguments)`.
 */
public class JSCallExpressionImpl extends JSImplicitElementProviderImpl<JSStubElement<JSCallExpression>>
  implements JSCallExpression, JSCallLikeExpressionCommon {
  public JSCallExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSCallExpression(this);
    }
    else {
      // Non-JavaScript visitors see a plain element.
      visitor.visitElement(this);
    }
  }

  @Override
  public JSExpression replace(@NotNull JSExpression other) {
    // A copy of other replaces this call in the tree, and that copy is returned.
    return JSChangeUtil.replaceExpression(this, other);
  }

  /**
   * The callee: the first expression child of the call node.
   */
  public static @Nullable ASTNode getMethodExpression(@NotNull ASTNode callNode) {
    // findChildByType returns the first child whose type is in the set, so the callee must be the
    // first expression child.
    return callNode.findChildByType(JSExtendedLanguagesTokenSetProvider.EXPRESSIONS);
  }

  public static @Nullable ASTNode getArgumentList(@NotNull ASTNode callNode) {
    return callNode.findChildByType(JSExtendedLanguagesTokenSetProvider.ARGUMENT_LISTS);
  }

  @Override
  public @Nullable JSExpression getMethodExpression() {
    ASTNode node = getMethodExpression(getNode());
    // A call without a callee node, as in broken code, gives null.
    return node != null ? (JSExpression)node.getPsi() : null;
  }

  /**
   * The callee read without a stub: the same as the callee.
   */
  @Override
  public @Nullable JSExpression getStubSafeMethodExpression() {
    // No stub data is read; the AST is walked just as in getMethodExpression.
    return getMethodExpression();
  }

  @Override
  public @Nullable JSArgumentList getArgumentList() {
    ASTNode node = getArgumentList(getNode());
    return node != null ? (JSArgumentList)node.getPsi() : null;
  }

  private boolean isCallOfGlobal(@NotNull String name) {
    JSExpression callee = getMethodExpression();
    // Only a bare name matches: `require(x)` does, while `m.require(x)` has a qualifier and does
    // not.
    return callee instanceof JSReferenceExpression reference && reference.getQualifier() == null && name.equals(reference.getReferenceName());
  }

  /**
   * `require("module")`: an unqualified `require` with one argument.
   */
  @Override
  public boolean isRequireCall() {
    // `require("a")` is true, but `require("a", cb)` has two arguments and is false.
    return isCallOfGlobal("require") && getArguments().length == 1;
  }

  /**
   * An AMD module definition, `define(...)`.
   */
  @Override
  public boolean isDefineCall() {
    // Any number of arguments qualifies here, unlike the require check.
    return isCallOfGlobal("define");
  }

  @Override
  public boolean isElvis() {
    // Only direct children are searched, so an elvis token inside the callee or the arguments does
    // not count.
    return getNode().findChildByType(JSTokenTypes.ELVIS) != null;
  }

  /**
   * A dynamic import of a given phase, such as `import.source("module")`.
   */
  @Override
  public boolean isImportPhaseCall() {
    ASTNode callee = getMethodExpression(getNode());
    // A callee of any other element type is rejected before its text is read.
    return callee != null && callee.getElementType() == JSElementTypes.META_PROPERTY && callee.getText().startsWith("import.");
  }
}
