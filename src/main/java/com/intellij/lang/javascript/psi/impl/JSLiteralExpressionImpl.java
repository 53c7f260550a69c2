/*
 * Classifies a literal by the element type of its first child token, and derives from that kind
 * its value, its string value and its text as a property key. Any token that is not a string,
 * boolean, null, undefined or regular expression falls through to a numeric check on the text.
 * That check is either a cheap suffix test or the matchers of JSStringUtil, depending on whether
 * the exact radix is asked for. A literal that is the module argument of a require or dynamic
 * import call also refers to files.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ImportCall;
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSNumberParser;
import com.intellij.lang.javascript.JSStringUtil;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpressionKind;
import com.intellij.lang.javascript.psi.stubs.JSLiteralExpressionStub;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.tree.IElementType;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A literal: a string, number, boolean, null, undefined or regular expression token.
 */
public class JSLiteralExpressionImpl extends JSStubElementImpl<JSLiteralExpressionStub> implements JSLiteralExpression {
  public JSLiteralExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  public JSLiteralExpressionImpl(@NotNull JSLiteralExpressionStub stub, @NotNull IElementType type) {
    super(stub, type);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSLiteralExpression(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  @Override
  public JSExpression replace(@NotNull JSExpression other) {
    return JSChangeUtil.replaceExpression(this, other);
  }

  /**
   * Every kind check and the string value read only this first child token.
   */
  private @Nullable ASTNode getLiteralToken() {
    return getNode().getFirstChildNode();
  }

  @Override
  public @NotNull JSLiteralExpressionKind getExpressionKind(boolean computeExactNumericKind) {
    ASTNode token = getLiteralToken();
    IElementType type = token != null ? token.getElementType() : null;
    if (JSTokenTypes.STRING_LITERALS.contains(type)) return JSLiteralExpressionKind.QUOTED;
    if (JSTokenTypes.BOOLEAN_LITERALS.contains(type)) return JSLiteralExpressionKind.BOOLEAN;
    if (type == JSTokenTypes.NULL_KEYWORD) return JSLiteralExpressionKind.NULL;
    if (type == JSTokenTypes.UNDEFINED_KEYWORD) return JSLiteralExpressionKind.UNDEFINED;
    if (type == JSTokenTypes.REGEXP_LITERAL) return JSLiteralExpressionKind.REGEXP;
    // Any token not matched above, including a missing one, is treated as a number from here on.
    String text = getText();
    if (computeExactNumericKind) return getNumericExpressionKind(text);
    // Without the exact kind every number is decimal and only the trailing n is checked, so a hex
    // or binary BigInt is reported as DEC_BIGINT here.
    return text.endsWith("n") ? JSLiteralExpressionKind.DEC_BIGINT : JSLiteralExpressionKind.DEC;
  }

  /**
   * The kind of a numeric literal from its text: its radix and whether it is a BigInt.
   */
  public static @NotNull JSLiteralExpressionKind getNumericExpressionKind(@NotNull String text) {
    boolean bigInt = text.endsWith("n");
    // The n suffix is cut before matching, so for 0b101n the matchers see 0b101.
    String number = bigInt ? text.substring(0, text.length() - 1) : text;
    JSLiteralExpressionKind kind = JSLiteralExpressionKind.DEC;
    // Matchers are tried in the map's iteration order and the first that accepts wins. Text that
    // no matcher accepts stays DEC.
    for (Map.Entry<Condition<String>, JSLiteralExpressionKind> matcher : JSStringUtil.NUMERIC_MATCHERS.entrySet()) {
      if (matcher.getKey().value(number)) {
        kind = matcher.getValue();
        break;
      }
    }
    if (!bigInt) return kind;
    // Each radix kind maps to its BigInt counterpart; any other kind, DEC included, becomes
    // DEC_BIGINT.
    return switch (kind) {
      case HEX -> JSLiteralExpressionKind.HEX_BIGINT;
      case OCT -> JSLiteralExpressionKind.OCT_BIGINT;
      case BIN -> JSLiteralExpressionKind.BIN_BIGINT;
      default -> JSLiteralExpressionKind.DEC_BIGINT;
    };
  }

  /**
   * Whether the node is a literal written in quotes.
   */
  public static boolean isQuotedLiteral(@NotNull ASTNode node) {
    // The node's own type is checked first, so passing a bare string token rather than the literal
    // expression gives false.
    if (node.getElementType() != JSElementTypes.LITERAL_EXPRESSION) return false;
    ASTNode token = node.getFirstChildNode();
    return token != null && JSTokenTypes.STRING_LITERALS.contains(token.getElementType());
  }

  /**
   * The string, a Double or BigInteger for a number, a Boolean, the text of a regular expression,
   * or null for null and undefined.
   */
  @Override
  public @Nullable Object getValue() {
    // The exact kind is needed here so that a BigInt is parsed with its real radix.
    JSLiteralExpressionKind kind = getExpressionKind(true);
    String text = getText();
    if (kind.isQuoted()) return getStringValue();
    if (kind == JSLiteralExpressionKind.BOOLEAN) return Boolean.valueOf(text);
    if (kind == JSLiteralExpressionKind.REGEXP) return text;
    if (kind.isBigInteger()) return JSNumberParser.tryParseBigInt(text, kind);
    if (kind.isNumeric()) return JSNumberParser.tryParseNumericValue(text, false);
    return null;
  }

  @Override
  public @Nullable String getStringValue() {
    ASTNode token = getLiteralToken();
    // Numbers, booleans and the other kinds have no string value. getSignificantValue relies on
    // this null to fall back to the literal's text.
    if (token == null || !JSTokenTypes.STRING_LITERALS.contains(token.getElementType())) return null;
    return JSStringUtil.unquoteAndUnescapeString(token.getText());
  }

  /**
   * The string value of a quoted literal, else the literal's text.
   */
  @Override
  public @Nullable String getSignificantValue() {
    String value = getStringValue();
    return value != null ? value : getText();
  }

  /**
   * The property name the literal stands for as a key: a string's value or a number's text.
   */
  @Override
  public @Nullable String getValueAsPropertyName() {
    // The cheap kind is enough here. A BigInt key goes through getValue, which computes the exact
    // kind itself.
    JSLiteralExpressionKind kind = getExpressionKind(false);
    if (kind.isQuoted()) return getStringValue();
    if (kind.isNumeric() && !kind.isBigInteger()) {
      // The key is built from the parsed double by convertECMAScriptNumberToString rather than
      // from the text, so different spellings of one value give one key.
      Double number = JSNumberParser.tryParseNumericValue(getText(), false);
      return number != null ? JSPsiImplUtils.convertECMAScriptNumberToString(number) : null;
    }
    // Booleans, null, undefined and regular expressions give no key.
    return kind.isBigInteger() ? String.valueOf(getValue()) : null;
  }

  /**
   * The module name of {@code require("m")} and {@code import("m")} refers to the module.
   */
  @Override
  public PsiReference @NotNull [] getReferences() {
    // Only a literal whose parent is an argument list is considered; the call is the list's
    // parent.
    PsiElement call = getParent() instanceof JSArgumentList ? getParent().getParent() : null;
    // For import() the literal must be the call's string argument. For a require call, any literal
    // in its argument list qualifies.
    if (call instanceof ES6ImportCall importCall ? importCall.getStringArgument() == this
                                                 : call instanceof JSCallExpression callExpression && callExpression.isRequireCall()) {
      return JSFileReferencesUtil.calcImportExportFromClauseReferences(this, null);
    }
    // Other literals keep the references the base class gives.
    return super.getReferences();
  }

  /**
   * The token between the literal's text and the expressions embedded in it; plain literals have
   * none.
   */
  public @Nullable IElementType getDelimiter() {
    return null;
  }
}
