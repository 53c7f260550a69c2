package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.impl.JSParameterImpl;

import org.jetbrains.annotations.NotNull;

/**
 * A TypeScript parameter; with an access modifier in a constructor it also declares a field.
 */
public class TypeScriptParameterImpl extends JSParameterImpl {
  public TypeScriptParameterImpl(@NotNull ASTNode node) {
    // All behavior is inherited from JSParameterImpl.
    super(node);
  }
}
