/*
 * Implements a class field over a variable stub element, taking its name from the identifier or,
 * failing that, from a computed key, and hiding the field's own declarations from resolution that
 * comes up through its attribute list.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ComputedName;
import com.intellij.lang.javascript.JSElementTypesImpl;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.ecma6.JSComputedPropertyNameOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.impl.JSVariableImpl;
import com.intellij.lang.javascript.psi.stubs.JSVariableStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A field of an ES6 class, `x = 1` or `#x` or `[key] = 1`.
 */
public class ES6FieldImpl extends JSVariableImpl<JSVariableStub<JSField>> implements JSField, JSComputedPropertyNameOwner {
  public ES6FieldImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Whether the walk comes up from the attribute list of the element, whose decorators must not see
   * the element's own declarations.
   */
  public static boolean skipElementsFromAttributeList(@NotNull JSAttributeListOwner element, @Nullable PsiElement lastParent) {
    JSAttributeList attributeList = element.getAttributeList();
    // False when the element has no attribute list, so a missing list never suppresses processing.
    return attributeList != null && lastParent == attributeList;
  }

  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor,
                                     @NotNull ResolveState state,
                                     PsiElement lastParent,
                                     @NotNull PsiElement place) {
    // Returning true reports this scope as processed and lets the walk continue without offering
    // this field's declarations; otherwise the variable's normal processing runs.
    return skipElementsFromAttributeList(this, lastParent) || super.processDeclarations(processor, state, lastParent, place);
  }

  @Override
  public @Nullable ES6ComputedName getComputedPropertyName() {
    return getStubOrPsiChild(JSElementTypesImpl.COMPUTED_NAME);
  }

  @Override
  protected @Nullable String doGetName() {
    String name = super.doGetName();
    // A plain name wins; only when it is null is the computed key consulted, and the result stays
    // null if that yields no valid name.
    return name != null ? name : JSPsiImplUtils.getValidNameFromComputedName(getComputedPropertyName());
  }

  @Override
  public boolean isOptional() {
    // Optional only when a ? token is a direct child of the field node, as in x?: number.
    return getNode().findChildByType(JSTokenTypes.QUEST) != null;
  }

  @Override
  public boolean isLocal() {
    // A class field is never a local variable and never block scoped, whatever encloses it.
    return false;
  }

  @Override
  public boolean hasBlockScope() {
    return false;
  }

  @Override
  public boolean isPrivateName() {
    return JSPsiImplUtils.isPrivateName(this);
  }
}
