/*
 * Element type for type argument lists with the debug name TYPE_ARGUMENT_LIST. Unlike its
 * neighbours the class is not final. The protected constructor lets a subclass keep this construct
 * behaviour while registering under its own debug name.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentList;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTypeArgumentListImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptTypeArgumentListElementType extends JSElementType<TypeScriptTypeArgumentList> {

  public TypeScriptTypeArgumentListElementType() {
    this("TYPE_ARGUMENT_LIST");
  }

  /**
   * Subclasses pass their own debug name here; the public no-argument constructor routes through
   * this one.
   */
  protected TypeScriptTypeArgumentListElementType(String debugName) {
    super(debugName);
  }

  @Nullable
  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new TypeScriptTypeArgumentListImpl(node);
  }

}
