/*
 * PSI element for the default type of a TypeScript type parameter, built from either a syntax node
 * or an index stub, whose one job is to hand back the type written as that default.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterDefault;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypeParameterDefaultStub;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.Nullable;

public final class TypeScriptTypeParameterDefaultImpl
  extends JSStubElementImpl<TypeScriptTypeParameterDefaultStub>
  implements TypeScriptTypeParameterDefault {

  public TypeScriptTypeParameterDefaultImpl(ASTNode node) {
    super(node);
  }

  public TypeScriptTypeParameterDefaultImpl(TypeScriptTypeParameterDefaultStub stub, IElementType elementType) {
    super(stub, elementType);
  }


  @Override
  @Nullable
  public TypeScriptType getTypeElement() {
    // Uses the same shared helper as the type predicate element; the result is null when no type
    // child is present.
    return TypeScriptPsiUtil.getStubOrPsiTypeElement(this);
  }
}
