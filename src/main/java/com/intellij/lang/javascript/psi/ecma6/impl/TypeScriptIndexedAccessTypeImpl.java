/*
 * PSI element for a TypeScript indexed access type, such as T[K], built from either an AST node or
 * a stub. It finds its two type children by position and combines their computed types.
 * calculateType reads the owner element (position 0) and the parameter element (position 1),
 * computes each one's type, and passes both to the composite type factory. If either piece is
 * missing, it yields the any type.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptIndexedAccessType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptIndexedAccessTypeStub;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptIndexedAccessTypeImpl extends JSStubElementImpl<TypeScriptIndexedAccessTypeStub> 
  implements TypeScriptIndexedAccessType {

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // A JSElementVisitor gets the indexed-access-specific callback; any other visitor falls back
    // to the generic dispatch in the base class.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitTypeScriptIndexedAccessType(this);
    } else {
      super.accept(visitor);
    }
  }

  public TypeScriptIndexedAccessTypeImpl(ASTNode node) {
    super(node);
  }

  public TypeScriptIndexedAccessTypeImpl(TypeScriptIndexedAccessTypeStub stub,
                                         IElementType elementType) {
    super(stub, elementType);
  }

  @Override
  @Nullable
  public TypeScriptType getOwnerTypeElement() {
    // The owner is the type child at position 0, read from the stub when one exists and from the
    // PSI tree otherwise.
    return TypeScriptPsiUtil.getStubOrPsiTypeElement(this, 0);
  }

  @Override
  @Nullable
  public TypeScriptType getParameterTypeElement() {
    // The parameter is the type child at position 1, the one used to index into the owner.
    return TypeScriptPsiUtil.getStubOrPsiTypeElement(this, 1);
  }

  @NotNull
  @Override
  public JSType calculateType() {
    TypeScriptType ownerTypeElement = getOwnerTypeElement();
    JSType ownerType = ownerTypeElement == null ? null : ownerTypeElement.calculateType();
    TypeScriptType parameterTypeElement = getParameterTypeElement();
    JSType parameterType = parameterTypeElement == null ? null : parameterTypeElement.calculateType();
    // A missing child, or a child whose type cannot be computed, makes the whole indexed access
    // unknown, so it degrades to any instead of building a half-formed composite type.
    if (ownerType == null || parameterType == null) {
      return JSAnyType.get(this);
    }

    return JSCompositeTypeFactory.createIndexedAccessType(ownerType, parameterType, JSTypeSourceFactory.createTypeSource(this, true));
  }
}
