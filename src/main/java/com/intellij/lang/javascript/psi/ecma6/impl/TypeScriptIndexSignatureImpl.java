/*
 * Exposes an index signature's key and value types as JSType values for record types. Both getters
 * go through typeAt, which reads the type element by position from the stub or the PSI and falls
 * back to any, so callers never receive null.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptIndexSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSRecordMemberSourceFactory;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.recordImpl.IndexSignatureCommonImpl;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An index signature, `[key: string]: Type`: the first type is the key's, the second the members'.
 */
public class TypeScriptIndexSignatureImpl extends JSStubElementImpl<JSStubElement<TypeScriptIndexSignature>>
  implements TypeScriptIndexSignature, IndexSignatureCommonImpl {
  public TypeScriptIndexSignatureImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @Nullable JSAttributeList getAttributeList() {
    return JSUtils.getAttributeList(this);
  }

  @Override
  public @NotNull JSType getMemberParameterType() {
    // Position 0 is the key's declared type, e.g. `string` in `[key: string]: number`.
    return typeAt(0);
  }

  @Override
  public @NotNull JSType getMemberType() {
    // Position 1 is the value type, `number` in the same example.
    return typeAt(1);
  }

  private @NotNull JSType typeAt(int index) {
    TypeScriptType typeElement = TypeScriptPsiUtil.getStubOrPsiTypeElement(this, index);
    // getJSType may itself return null, so both a missing element and a type that yields null take
    // the any fallback.
    JSType type = typeElement != null ? typeElement.getJSType() : null;
    return type != null ? type : JSAnyType.get(JSTypeSourceFactory.createTypeSource(this, true));
  }

  @Override
  public boolean isForComputedProperty() {
    // Index signatures written in source are never the implicit ones made for computed properties.
    return false;
  }

  @Override
  public @NotNull JSRecordType.MemberSource getMemberSource() {
    return JSRecordMemberSourceFactory.createSource(this);
  }
}
