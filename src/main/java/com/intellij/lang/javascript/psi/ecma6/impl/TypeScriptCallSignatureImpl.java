/*
 * Implements call and construct signatures of object types on the shared TypeScript function base:
 * the new keyword decides the construct form, the function type comes from the type parser, and
 * overload queries are delegated to static helpers of TypeScriptFunctionImpl.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCallSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.stubs.JSFunctionStubBase;
import com.intellij.lang.javascript.psi.types.JSRecordMemberSourceFactory;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeParser;
import com.intellij.lang.javascript.psi.types.recordImpl.CallSignatureCommonImpl;
import com.intellij.psi.PsiElementVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A call or construct signature of an object type, `(a: A): R` or `new (a: A): R`.
 */
public class TypeScriptCallSignatureImpl extends TypeScriptFunctionBaseImpl<JSFunctionStubBase<TypeScriptCallSignature>, TypeScriptCallSignature>
  implements TypeScriptCallSignature, CallSignatureCommonImpl {
  public TypeScriptCallSignatureImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // JS visitors get the function signature callback; any other visitor gets the generic element
    // callback.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitTypeScriptFunctionSignature(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  @Override
  public boolean hasNew() {
    // A construct signature is recognised only by a new keyword among the direct children.
    return getNode().findChildByType(JSTokenTypes.NEW_KEYWORD) != null;
  }

  @Override
  public @NotNull JSFunctionType getFunctionType() {
    return TypeScriptTypeParser.buildFunctionType(this);
  }

  @Override
  public @NotNull JSRecordType.MemberSource getMemberSource() {
    return JSRecordMemberSourceFactory.createSource(this);
  }

  @Override
  public boolean isOverloadDeclaration() {
    return TypeScriptFunctionImpl.isOverloadDeclaration(this);
  }

  @Override
  public boolean isOverloadImplementation() {
    // Always false for a signature, while isOverloadDeclaration is computed from the shared
    // helper.
    return false;
  }

  @Override
  public boolean hasOverloadDeclarations() {
    // Builds the full overload list and only tests it for emptiness, so it costs as much as
    // getOverloadDeclarations.
    return !getOverloadDeclarations().isEmpty();
  }

  @Override
  public @NotNull List<TypeScriptFunction> getOverloadDeclarations() {
    return TypeScriptFunctionImpl.getOverloadDeclarations(this);
  }

  @Override
  public @Nullable TypeScriptFunction getNextOverloadOrImplementation() {
    // Shares the overload chain walk with functions through TypeScriptFunctionImpl.
    return TypeScriptFunctionImpl.getNextOverloadOrImplementation(this);
  }
}
