/*
 * PSI element for a backquoted template literal, which may embed expressions. The template counts
 * as a plain string only when its node holds exactly an opening backquote, one template part and a
 * closing backquote. That shape decides both its literal kind and whether it has a string value at
 * all. Embedded expressions are exposed as arguments, string ranges come from JSPsiImplUtils, and
 * text edits replace the children in place.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpressionKind;
import com.intellij.lang.javascript.psi.ecma6.JSStringTemplateExpression;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSLiteralExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.stubs.JSLiteralExpressionStub;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSStringTemplateExpressionImpl extends JSLiteralExpressionImpl implements JSStringTemplateExpression {
  public JSStringTemplateExpressionImpl(final ASTNode node) {
    super(node);
  }

  public JSStringTemplateExpressionImpl(final @NotNull JSLiteralExpressionStub stub) {
    super(stub, JSElementTypes.STRING_TEMPLATE_EXPRESSION);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor) visitor).visitJSStringTemplateExpression(this);
    }
    else {
      super.accept(visitor);
    }
  }

  /**
   * Returns the string element part if this string template is a <code>`string literal`</code>-style template
   * with no tokens to substitute in.
   */
  private static @Nullable ASTNode getTemplatePartIfNoArgs(@NotNull ASTNode node) {
    // The three children are read in order, and each step guards against null, so a node with
    // fewer than three children fails the check. For `abc` the children are backquote, part abc,
    // backquote, and the part is returned. For `a${x}` the third child is not a closing backquote,
    // so the result is null.
    ASTNode stringPart = node.getFirstChildNode();
    ASTNode stringPartNext = stringPart != null ? stringPart.getTreeNext() : null;
    ASTNode lastQuote = stringPartNext != null ? stringPartNext.getTreeNext() : null;
    return stringPart != null && stringPart.getElementType() == JSTokenTypes.BACKQUOTE &&
           stringPartNext != null && stringPartNext.getElementType() == JSTokenTypes.STRING_TEMPLATE_PART &&
           lastQuote != null && lastQuote.getElementType() == JSTokenTypes.BACKQUOTE &&
           lastQuote.getTreeNext() == null ?
           stringPartNext : null;
  }

  @Override
  public @NotNull JSLiteralExpressionKind getExpressionKind(boolean computeExactNumericKind) {
    // The computeExactNumericKind flag has no effect here; only the no-arguments shape is tested.
    return getTemplatePartIfNoArgs(getNode()) != null
           ? JSLiteralExpressionKind.TEMPLATE_NO_ARGS
           : JSLiteralExpressionKind.TEMPLATE_WITH_ARGS;
  }

  @Override
  public @Nullable Object getValue() {
    // The value is the same as the string value, so it is null for templates with embedded
    // expressions.
    return getStringValue();
  }

  @Override
  public @Nullable String getStringValue() {
    ASTNode theOnlyPart = getTemplatePartIfNoArgs(getNode());
    // The raw text of the single part is returned, without the backquotes and without any escape
    // processing.
    return theOnlyPart == null ? null : theOnlyPart.getText();
  }

  @Override
  public TextRange @NotNull [] getStringRanges() {
    return getStringRangesImpl(false);
  }

  @Override
  public TextRange @NotNull [] getStringRangesWithEmpty() {
    return getStringRangesImpl(true);
  }

  private TextRange @NotNull [] getStringRangesImpl(boolean includeEmpty) {
    // Both range getters share this helper and differ only in the includeEmpty flag they pass on.
    return JSPsiImplUtils.getTemplateStringRanges(this, includeEmpty);
  }

  @Override
  public JSExpression @NotNull [] getArguments() {
    // The embedded expressions are read from the stub when one is available and from the tree
    // otherwise.
    return getStubOrPsiChildren(JSElementTypes.EXPRESSIONS, JSExpression.ARRAY_FACTORY);
  }

  @Override
  public PsiLanguageInjectionHost updateText(final @NotNull String text) {
    // The new text is parsed as an expression in this element's context.
    ASTNode expressionWithContext = JSChangeUtil.createExpressionWithContext(text, this);

    // Children are swapped only when the parse yields another template; otherwise the element is
    // left unchanged. In both cases this same element is returned, so callers keep a valid host.
    if (expressionWithContext.getElementType() == JSElementTypes.STRING_TEMPLATE_EXPRESSION) {
      getNode().replaceAllChildrenToChildrenOf(expressionWithContext);
    }

    return this;
  }

  @Override
  public IElementType getDelimiter() {
    // The dollar token marks where a substitution begins inside the template.
    return JSTokenTypes.DOLLAR;
  }

  public static boolean isStringTemplateExpressionWithoutArguments(@NotNull ASTNode node) {
    // Static form of the no-arguments check for callers that hold only an AST node. The element
    // type is checked first, so other kinds of node are rejected before their children are
    // inspected.
    return node.getElementType() == JSElementTypes.STRING_TEMPLATE_EXPRESSION && getTemplatePartIfNoArgs(node) != null;
  }
}
