/*
 * Represents one TypeScript type parameter, backed by either a syntax node or a stub. The
 * constraint and the default are each reached through their own wrapper child, which then yields
 * the type, so a parameter with no constraint or default gives null for that part. The owning
 * declaration is found by walking up the context from the enclosing parameter list. Const-ness is
 * read from the modifiers of the attribute list child.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypesImpl;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterConstraint;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterDefault;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterList;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.impl.JSNamedElementImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypeParameterStub;
import com.intellij.lang.javascript.psi.types.JSTypeGenericId;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeParameterGenericId;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptTypeParameterImpl extends JSNamedElementImpl<TypeScriptTypeParameterStub> implements TypeScriptTypeParameter {
  public TypeScriptTypeParameterImpl(ASTNode node) {
    super(node);
  }

  public TypeScriptTypeParameterImpl(TypeScriptTypeParameterStub stub, IElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // JS-aware visitors get the dedicated type-parameter callback; any other visitor falls back to
    // the inherited generic dispatch.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitTypeScriptTypeParameter(this);
    } else {
      super.accept(visitor);
    }
  }

  @Override
  @Nullable
  public TypeScriptType getTypeConstraint() {
    // getStubOrPsiChild reads from the stub tree when one is attached, so the constraint can be
    // found without the full syntax tree.
    TypeScriptTypeParameterConstraint typeConstraint = getStubOrPsiChild(TypeScriptElementTypes.TYPE_PARAMETER_CONSTRAINT);
    return typeConstraint != null ? typeConstraint.getTypeElement() : null;
  }

  @Override
  @Nullable
  public TypeScriptType getDefault() {
    // Same two-step lookup as the constraint, going through the default wrapper element shown
    // above.
    TypeScriptTypeParameterDefault typeDefault = getStubOrPsiChild(TypeScriptElementTypes.TYPE_PARAMETER_DEFAULT);
    return typeDefault != null ? typeDefault.getTypeElement() : null;
  }

  @Override
  @Nullable
  public TypeScriptTypeParameterListOwner getOwner() {
    // Uses the logical context, which may differ from the tree parent; if that context is not a
    // type parameter list, the parameter has no owner and null is returned.
    PsiElement parent = getContext();
    if (parent instanceof TypeScriptTypeParameterList) {
      return PsiTreeUtil.getContextOfType(parent, TypeScriptTypeParameterListOwner.class);
    }
    return null;
  }

  @Override
  @NotNull
  public JSTypeGenericId getGenericId() {
    // Builds a new id on each call, pairing this element with its current name.
    return new TypeScriptTypeParameterGenericId(this, getName());
  }

  @Override
  public boolean isConst() {
    JSAttributeList attributeList = getStubOrPsiChild(JSElementTypesImpl.ATTRIBUTE_LIST);
    // A missing attribute list means no modifiers at all, so the parameter is not const.
    return attributeList != null ? attributeList.hasModifier(JSAttributeList.ModifierType.CONST) : false;
  }
}
