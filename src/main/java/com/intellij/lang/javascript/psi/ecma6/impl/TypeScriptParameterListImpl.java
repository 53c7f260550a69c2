/*
 * Parameter list PSI for TypeScript that adds nothing to the JavaScript list class it extends.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.impl.JSParameterListImpl;

import org.jetbrains.annotations.NotNull;

public class TypeScriptParameterListImpl extends JSParameterListImpl {
  public TypeScriptParameterListImpl(@NotNull ASTNode node) {
    super(node);
  }
}
