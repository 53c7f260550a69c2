/*
 * Element type for Flow maybe types, one of the TypeScript-style type element types, whose nodes
 * become FlowJSMaybeTypeImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.flow.psi.impl.FlowJSMaybeTypeImpl;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * A Flow maybe type `?Type`: the type, null or undefined.
 */
public final class FlowJSMaybeTypeElementType extends TypeScriptTypeElementType<TypeScriptType> {
  public FlowJSMaybeTypeElementType() {
    super("MAYBE_TYPE");
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    // A Flow-specific implementation is built here, even though the base's type argument is the
    // general TypeScriptType.
    return new FlowJSMaybeTypeImpl(node);
  }
}
