/*
 * PSI element for the key parameter of a mapped type, the K in [K in keyof T as N], named and
 * backed by a stub or the parse tree. Its type children are read by position through
 * TypeScriptPsiUtil: getTypeElement uses the helper's default and getNameType asks for index 1.
 * TypeScriptMappedTypeImpl.calculateType feeds the first as the constraint and the second as the
 * name type.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptMappedType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptMappedTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.impl.JSNamedElementImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptMappedTypeParameterStub;
import com.intellij.lang.javascript.psi.types.JSTypeGenericId;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeParameterGenericId;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptMappedTypeParameterImpl extends JSNamedElementImpl<TypeScriptMappedTypeParameterStub>
  implements TypeScriptMappedTypeParameter {
  public TypeScriptMappedTypeParameterImpl(ASTNode node) {
    super(node);
  }

  public TypeScriptMappedTypeParameterImpl(TypeScriptMappedTypeParameterStub stub, IElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  public @Nullable TypeScriptType getTypeElement() {
    return TypeScriptPsiUtil.getStubOrPsiTypeElement(this);
  }


  @Override
  public @Nullable TypeScriptType getNameType() {
    return TypeScriptPsiUtil.getStubOrPsiTypeElement(this, 1);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitTypeScriptMappedTypeParameter(this);
    }
    else {
      super.accept(visitor);
    }
  }

  @Override
  public @Nullable JSElement getOwner() {
    // Returns the nearest enclosing mapped type found through the context chain, or null when
    // there is none.
    return PsiTreeUtil.getContextOfType(this, TypeScriptMappedType.class);
  }

  @Override
  public @NotNull
  JSTypeGenericId getGenericId() {
    // A new id object is built on every call from this element and its current name.
    return new TypeScriptTypeParameterGenericId(this, getName());
  }
}
