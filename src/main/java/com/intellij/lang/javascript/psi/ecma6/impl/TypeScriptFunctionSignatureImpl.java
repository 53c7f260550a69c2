/*
 * Backs a method signature inside an object type or interface with PSI that acts both as a
 * function and as a record member. Visitor dispatch, member naming, optionality and the member
 * source feed record-type building. Overload queries are handed to static helpers of
 * TypeScriptFunctionImpl, passing this signature as the function to inspect.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionSignature;
import com.intellij.lang.javascript.psi.stubs.JSFunctionStubBase;
import com.intellij.lang.javascript.psi.types.JSRecordMemberSourceFactory;
import com.intellij.lang.javascript.psi.types.recordImpl.PropertySignatureCommonImpl;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.psi.PsiElementVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A method signature in an object type or interface, `name?(a: A): R`: a property whose type is
 * the function type.
 */
public class TypeScriptFunctionSignatureImpl extends TypeScriptFunctionBaseImpl<JSFunctionStubBase<TypeScriptFunctionSignature>, TypeScriptFunctionSignature>
  implements TypeScriptFunctionSignature, PropertySignatureCommonImpl {
  public TypeScriptFunctionSignatureImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // JS-aware visitors get the signature-specific callback; any other visitor falls back to the
    // generic element visit.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitTypeScriptFunctionSignature(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  @Override
  public @NotNull String getMemberName() {
    return TypeScriptPsiUtil.getMemberName(this);
  }

  @Override
  public boolean isOptional() {
    // Optional exactly when a `?` token is a direct child of this node, as in `m?(): void`;
    // findChildByType does not look deeper, so a `?` inside a parameter is not seen here.
    return getNode().findChildByType(JSTokenTypes.QUEST) != null;
  }

  @Override
  public boolean isConst() {
    // Signatures carry no readonly or private-name state here: isConst, isPrivateName and
    // getPrivateNameDepth all return fixed values.
    return false;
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
  public @NotNull JSRecordType.MemberSource getMemberSource() {
    return JSRecordMemberSourceFactory.createSource(this);
  }

  @Override
  public boolean isOverloadDeclaration() {
    return TypeScriptFunctionImpl.isOverloadDeclaration(this);
  }

  @Override
  public boolean isOverloadImplementation() {
    // A signature has no body, so it is never reported as the implementation of an overload set.
    return false;
  }

  @Override
  public boolean hasOverloadDeclarations() {
    // Builds the whole declaration list just to test emptiness, so its cost follows
    // getOverloadDeclarations.
    return !getOverloadDeclarations().isEmpty();
  }

  @Override
  public @NotNull List<TypeScriptFunction> getOverloadDeclarations() {
    return TypeScriptFunctionImpl.getOverloadDeclarations(this);
  }

  @Override
  public @Nullable TypeScriptFunction getNextOverloadOrImplementation() {
    return TypeScriptFunctionImpl.getNextOverloadOrImplementation(this);
  }
}
