/*
 * PSI element for a TypeScript mapped type such as { readonly [K in keyof T as N]?: T[K] }, backed
 * either by a stub or by the parse tree. Its parameter child supplies the key name, the constraint
 * and the optional name type, and the result type element supplies the value type. The four
 * modifier queries read flags from the stub when one is loaded and otherwise inspect the readonly
 * and ? tokens and any minus sign before them. calculateType combines all of these into one mapped
 * JSType, and processDeclarations exposes the key parameter to type references resolved from
 * inside the element.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptGenericOrMappedTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptMappedType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptMappedTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.resolve.ResolveProcessor;
import com.intellij.lang.javascript.psi.stubs.TypeScriptMappedTypeStub;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTypeGenericId;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptMappedTypeImpl extends JSStubElementImpl<TypeScriptMappedTypeStub> implements TypeScriptMappedType {
  public TypeScriptMappedTypeImpl(ASTNode node) {
    super(node);
  }

  public TypeScriptMappedTypeImpl(TypeScriptMappedTypeStub stub, IElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitTypeScriptMappedType(this);
    }
    else {
      super.accept(visitor);
    }
  }

  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor,
                                     @NotNull ResolveState state,
                                     PsiElement lastParent,
                                     @NotNull PsiElement place) {
    // Only a ResolveProcessor can report a type context; any other processor goes straight to the
    // inherited lookup.
    final ResolveProcessor resolveProcessor = processor instanceof ResolveProcessor ? (ResolveProcessor)processor : null;
    final boolean typeContext = resolveProcessor != null && resolveProcessor.isTypeContext();
    // A non-null lastParent means the lookup is walking up from a child of this element, so a key
    // parameter such as K is visible inside the mapped type but not from outside it; a false from
    // execute means the processor is done and the search stops here.
    if (typeContext && lastParent != null) {
      TypeScriptMappedTypeParameter parameter = getTypeParameter();
      if (parameter != null) {
        if (!processor.execute(parameter, state)) {
          return false;
        }
      }
    }
    return super.processDeclarations(processor, state, lastParent, place);
  }

  @Override
  public @Nullable TypeScriptMappedTypeParameter getTypeParameter() {
    return getStubOrPsiChild(TypeScriptElementTypes.MAPPED_TYPE_PARAMETER);
  }

  @Override
  public @Nullable TypeScriptType getResultTypeElement() {
    return TypeScriptPsiUtil.getStubOrPsiTypeElement(this);
  }

  @Override
  public boolean isReadonly() {
    TypeScriptMappedTypeStub stub = getGreenStub();
    if (stub != null) {
      return stub.isReadonly();
    }
    // On the tree path a readonly token counts as plain readonly only when no minus precedes it;
    // for -readonly this returns false and isMinusReadonly returns true, so at most one of the
    // pair holds.
    final ASTNode type = getNode().findChildByType(JSTokenTypes.READONLY_KEYWORD);
    return type != null && !hasMinusBefore(type);
  }

  @Override
  public boolean isMinusReadonly() {
    TypeScriptMappedTypeStub stub = getGreenStub();
    if (stub != null) {
      return stub.isMinusReadonly();
    }
    final ASTNode type = getNode().findChildByType(JSTokenTypes.READONLY_KEYWORD);
    return type != null && hasMinusBefore(type);
  }

  @Override
  public boolean isOptional() {
    TypeScriptMappedTypeStub stub = getGreenStub();
    if (stub != null) {
      return stub.isOptional();
    }
    // The ? modifier follows the same rule: in { [K in keyof T]-?: T[K] } isOptional is false and
    // isMinusOptional is true, a bare ? gives the reverse, and with no ? token both are false.
    final ASTNode question = getNode().findChildByType(JSTokenTypes.QUEST);
    return question != null && !hasMinusBefore(question);
  }

  @Override
  public boolean isMinusOptional() {
    TypeScriptMappedTypeStub stub = getGreenStub();
    if (stub != null) {
      return stub.isMinusOptional();
    }
    final ASTNode question = getNode().findChildByType(JSTokenTypes.QUEST);
    return question != null && hasMinusBefore(question);
  }

  @Override
  public @Nullable
  TypeScriptGenericOrMappedTypeParameter getTypeParameter(@NotNull final String name) {
    // Only the parameter returned by getTypeParameter is checked; any other name yields null.
    final TypeScriptMappedTypeParameter parameter = getTypeParameter();
    return parameter != null && name.equals(parameter.getName()) ? parameter : null;
  }

  @Override
  public @NotNull
  JSType calculateType() {
    TypeScriptType resultTypeElement = getResultTypeElement();
    TypeScriptMappedTypeParameter tp = getTypeParameter();
    // Without a value type or key parameter the mapped type is incomplete, so any is returned
    // instead of a partial type; the same applies below when the parameter lacks a name or a
    // constraint.
    if (resultTypeElement == null || tp == null) {
      return JSAnyType.get(this);
    }
    TypeScriptType nameType = tp.getNameType();
    JSTypeGenericId id = tp.getGenericId();
    TypeScriptType targetTypeElement = tp.getTypeElement();
    String name = tp.getName();
    if (name == null || targetTypeElement == null) {
      return JSAnyType.get(this);
    }

    boolean isOptional = isOptional();
    boolean isReadonly = isReadonly();
    boolean isMinusReadonly = isMinusReadonly();
    boolean isMinusOptional = isMinusOptional();
    // The constraint and value types are always calculated here, while the optional name type is
    // passed as null when the parameter has none.
    return JSCompositeTypeFactory.createMappedType(JSTypeSourceFactory.createTypeSource(this, true),
                                                   isReadonly, isOptional, isMinusReadonly, isMinusOptional,
                                                   id, targetTypeElement.calculateType(), resultTypeElement.calculateType(),
                                                   nameType != null ? nameType.calculateType() : null);
  }

  /**
   * Whitespace between the minus and the modifier is skipped, so - readonly with a space still
   * counts; any other token in front makes this false.
   */
  private static boolean hasMinusBefore(@NotNull final ASTNode type) {
    final PsiElement prevElement = PsiTreeUtil.skipWhitespacesBackward(type.getPsi());
    return PsiUtilCore.getElementType(prevElement) == JSTokenTypes.MINUS;
  }
}
