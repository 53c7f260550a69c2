/*
 * Implements property signatures of object types as variables that are also record members. The
 * name is read from the stub when one is loaded. Otherwise it comes from the name token, with
 * string names unquoted and unescaped, or from a computed name. Optionality is read the same
 * stub-first way, readonly maps to isConst, and getJSType uses the stub-safe declaration type
 * computation.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ComputedName;
import com.intellij.lang.javascript.JSElementTypesImpl;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSStringUtil;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.impl.JSVariableImpl;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.stubs.TypeScriptPropertySignatureStub;
import com.intellij.lang.javascript.psi.types.JSRecordMemberSourceFactory;
import com.intellij.lang.javascript.psi.types.recordImpl.PropertySignatureCommonImpl;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A property of an object type, `readonly name?: Type` or `[key]: Type`.
 */
public class TypeScriptPropertySignatureImpl extends JSVariableImpl<TypeScriptPropertySignatureStub> implements TypeScriptPropertySignature,
                                                                                                                PropertySignatureCommonImpl {
  public TypeScriptPropertySignatureImpl(@NotNull ASTNode node) {
    super(node);
  }

  public TypeScriptPropertySignatureImpl(@NotNull TypeScriptPropertySignatureStub stub, @NotNull IElementType type) {
    super(stub, type);
  }

  /**
   * Static so callers can test any attribute list; true only when a `readonly` token is a direct
   * child of that list's node, and false for null.
   */
  public static boolean hasReadonlyModifier(@Nullable JSAttributeList attributeList) {
    return attributeList != null && attributeList.getNode().findChildByType(JSTokenTypes.READONLY_KEYWORD) != null;
  }

  @Override
  public @Nullable ASTNode findNameIdentifier() {
    // A `[` child means the name is computed, e.g. `[key]: T`, so no plain name token is returned
    // and doGetName falls back to the computed name.
    if (getNode().findChildByType(JSTokenTypes.LBRACKET) != null) return null;
    return getNode().findChildByType(JSKeywordSets.PROPERTY_NAMES);
  }

  @Override
  protected @Nullable String doGetName() {
    TypeScriptPropertySignatureStub stub = getGreenStub();
    // A loaded stub answers directly, without touching the AST.
    if (stub != null) return stub.getName();
    ASTNode name = findNameIdentifier();
    if (name != null) {
      // Quoted names are unquoted and unescaped, so `"a-b": T` is named a-b; other name tokens
      // keep their text.
      return JSTokenTypes.STRING_LITERALS.contains(name.getElementType()) ? JSStringUtil.unquoteAndUnescapeString(name.getText()) : name.getText();
    }
    // Returns whatever getValidNameFromComputedName derives from the computed name, which may be
    // null.
    return JSPsiImplUtils.getValidNameFromComputedName(getComputedPropertyName());
  }

  @Override
  public @Nullable ES6ComputedName getComputedPropertyName() {
    // Read from the stub when one is present, otherwise from the PSI, so this also works on
    // stub-based elements.
    return getStubOrPsiChild(JSElementTypesImpl.COMPUTED_NAME);
  }

  /**
   * The type of the expression of a computed name.
   */
  @Override
  public @Nullable JSType getKeyType() {
    ES6ComputedName computedName = getComputedPropertyName();
    JSExpression expression = computedName != null ? computedName.getExpression() : null;
    // Null without a computed name or its expression; otherwise the type of that expression, e.g.
    // the type of `key` in `[key]: T`.
    return expression != null ? JSResolveUtil.getExpressionJSType(expression) : null;
  }

  @Override
  public boolean isOptional() {
    TypeScriptPropertySignatureStub stub = getGreenStub();
    if (stub != null) return stub.isOptional();
    // Without a stub, optional means a `?` token is a direct child of this node, as in `name?: T`.
    return getNode().findChildByType(JSTokenTypes.QUEST) != null;
  }

  @Override
  public boolean isConst() {
    // Readonly properties report as const, so `readonly a: T` gives true.
    return hasReadonlyModifier(getAttributeList());
  }

  @Override
  public @NotNull JSRecordType.MemberSource getMemberSource() {
    return JSRecordMemberSourceFactory.createSource(this);
  }

  @Override
  public @NotNull String getMemberName() {
    return TypeScriptPsiUtil.getMemberName(this);
  }

  @Override
  public boolean isPrivateName() {
    return false;
  }

  @Override
  public int getPrivateNameDepth() {
    return 0;
  }

  @Override
  public boolean isLocal() {
    // Property signatures are members of a type, so they are never reported as local or
    // block-scoped.
    return false;
  }

  @Override
  public boolean hasBlockScope() {
    return false;
  }

  @Override
  public @Nullable JSType getJSType() {
    // Delegates to the stub-safe declaration type computation.
    return calculateDeclarationTypeStubSafe();
  }
}
