/*
 * TypeScript field declaration that can be backed either by a stub or by a parsed tree. The const
 * flag, private-name flag, name and optional flag are read from the attached green stub when there
 * is one, and otherwise from the tree. The access level comes from a private name first, then from
 * the enclosing enum or class and its explicit modifiers, and finally from the superclass. The
 * field also acts as a record-type member, with its member source and member name taken from
 * shared factory and utility code.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ComputedName;
import com.intellij.lang.javascript.JSElementTypesImpl;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.JSComputedPropertyNameOwner;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptField;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.stubs.JSVariableStub;
import com.intellij.lang.javascript.psi.stubs.TypeScriptFieldStub;
import com.intellij.lang.javascript.psi.types.JSRecordMemberSourceFactory;
import com.intellij.lang.javascript.psi.types.recordImpl.PropertySignatureCommonImpl;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptFieldImpl extends TypeScriptVariableImpl implements TypeScriptField, JSComputedPropertyNameOwner,
                                                                           PropertySignatureCommonImpl {
  public TypeScriptFieldImpl(ASTNode node) {
    super(node);
  }

  public TypeScriptFieldImpl(final JSVariableStub<JSVariable> stub, final JSElementType<? extends JSVariable> elementType) {
    super(stub, elementType);
  }

  @Override
  public boolean isConst() {
    // Stubs carry a precomputed const flag; without one, a readonly modifier in the attribute list
    // makes the field count as const.
    final JSVariableStub<JSVariable> stub = getGreenStub();
    if (stub != null) return stub.isConst();
    return TypeScriptPropertySignatureImpl.hasReadonlyModifier(getAttributeList());
  }

  @Override
  public boolean isLocal() {
    // Fields are never local variables, whatever their position in the tree.
    return false;
  }

  @Override
  public @Nullable ES6ComputedName getComputedPropertyName() {
    return getStubOrPsiChild(JSElementTypesImpl.COMPUTED_NAME);
  }

  @Override
  public boolean hasBlockScope() {
    // Fields never introduce a block scope of their own.
    return false;
  }

  @Override
  protected @NotNull JSAttributeList.AccessType calcAccessType() {
    // A private name takes precedence over any explicit modifier or enclosing declaration kind.
    if (isPrivateName()) {
      return JSAttributeList.AccessType.PRIVATE;
    }

    PsiElement parent = getParent();
    if (parent != null) {
      // The owning declaration is looked for two levels up, as the parent's parent.
      PsiElement scope = parent.getParent();

      // Enum members are always public.
      if (scope instanceof TypeScriptEnum) return JSAttributeList.AccessType.PUBLIC;

      if (scope instanceof TypeScriptClass) {
        final JSAttributeList attributeList = getAttributeList();

        if (attributeList != null) {
          // In a class, a missing explicit modifier defaults to PUBLIC, so a field written
          // `protected x` yields PROTECTED and a bare `x` yields PUBLIC; with no attribute list at
          // all the superclass decides.
          return Objects.requireNonNullElse(attributeList.getExplicitAccessType(), JSAttributeList.AccessType.PUBLIC);
        }
      }
    }

    return super.calcAccessType();
  }

  @Override
  public ASTNode findNameIdentifier() {
    // shouldn't be accepted as a local symbol if it's expression
    if (getNode().findChildByType(JSTokenTypes.LBRACKET) != null) {
      return null;
    }
    // Otherwise the name token is the first direct child whose type is in the PROPERTY_NAMES set,
    // or null if none matches.
    return getNode().findChildByType(JSKeywordSets.PROPERTY_NAMES);
  }

  @Override
  public JSType calculateDeclarationTypeStubSafe() {
    final JSType jsType = super.calculateDeclarationTypeStubSafe();
    if (jsType != null) {
      return jsType;
    }
    return null;
  }

  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor, @NotNull ResolveState state, PsiElement lastParent, @NotNull PsiElement place) {
    // When the helper decides that declarations reached through the attribute list from lastParent
    // must be skipped, true is returned so the scope walk goes on without this field contributing
    // anything.
    if (!ES6FieldImpl.skipElementsFromAttributeList(this, lastParent)) {
      return super.processDeclarations(processor, state, lastParent, place);
    }
    return true;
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
    // The stub's flag avoids walking the tree; without a stub the utility examines the PSI.
    final JSVariableStub connectedStub = (JSVariableStub)getGreenStub();
    if (connectedStub != null) {
      return connectedStub.isPrivateName();
    }

    return JSPsiImplUtils.isPrivateName(this);
  }

  @Override
  public int getPrivateNameDepth() {
    // The depth is always computed from the surrounding context, with no stub shortcut.
    return JSPsiImplUtils.getPrivateNameDepthOfContext(this);
  }

  @Override
  protected @Nullable String doGetName() {
    // The name is resolved in this order: the stub's stored name, then a valid name derived from a
    // computed property name, then the superclass's name lookup.
    final JSVariableStub connectedStub = (JSVariableStub)getGreenStub();
    if (connectedStub != null) {
      return connectedStub.getName();
    }

    final String computedName = JSPsiImplUtils.getValidNameFromComputedName(getComputedPropertyName());

    if (computedName != null) {
      return computedName;
    }

    return super.doGetName();
  }

  @Override
  public boolean isOptional() {
    // The green stub is assumed to be a TypeScriptFieldStub; without a stub the field is optional
    // exactly when a '?' token is a direct child.
    TypeScriptFieldStub stub = (TypeScriptFieldStub)getGreenStub();
    if (stub != null) {
      return stub.isOptional();
    }
    return findChildByType(JSTokenTypes.QUEST) != null;
  }

}
