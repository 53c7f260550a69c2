/*
 * Implicit local element standing for a property whose name comes from a literal and whose
 * provider is the element that owns that literal. Two of these are equivalent only when their
 * names match and their providers are equivalent. Renaming returns a new element with the same
 * provider and leaves this one unchanged.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.stubs.TypeScriptLiteralBasedPropertyElement;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class TypeScriptLiteralBasedPropertyElementImpl extends JSLocalImplicitElementImpl implements TypeScriptLiteralBasedPropertyElement {

  /**
   * Copy of the name kept here for the equality check in isEquivalentTo.
   */
  @NotNull private final String myName;

  public TypeScriptLiteralBasedPropertyElementImpl(@NotNull String name, @NotNull PsiElement literalOwner) {
    super(name, null, literalOwner, null);
    myName = name;
  }

  @Override
  public boolean isEquivalentTo(PsiElement another) {
    if (another instanceof  TypeScriptLiteralBasedPropertyElementImpl) {
      TypeScriptLiteralBasedPropertyElementImpl that = (TypeScriptLiteralBasedPropertyElementImpl)another;
      // Any other element class is never equivalent, even when it has the same name.
      return Objects.equals(myName, that.myName) && JSUtils.areElementsEquivalent(myProvider, that.myProvider);
    }
    return false;
  }

  @Override
  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    // Renaming requires a provider; the new element gets the new name and the same literal owner.
    assert myProvider != null;
    return new TypeScriptLiteralBasedPropertyElementImpl(name, myProvider);
  }
}
