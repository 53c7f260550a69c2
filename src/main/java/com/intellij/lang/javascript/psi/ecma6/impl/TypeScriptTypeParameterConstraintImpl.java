/*
 * Gives access to the type written in a type parameter's constraint.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterConstraint;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The constraint `extends Type` of a type parameter.
 */
public class TypeScriptTypeParameterConstraintImpl extends JSStubElementImpl<JSStubElement<TypeScriptTypeParameterConstraint>>
  implements TypeScriptTypeParameterConstraint {
  public TypeScriptTypeParameterConstraintImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @Nullable TypeScriptType getTypeElement() {
    // Uses the same helper as the tuple and operator types, so all three find their type element
    // the same way; the result may be null.
    return TypeScriptPsiUtil.getStubOrPsiTypeElement(this);
  }
}
