/*
 * Concrete class-declaration node that only hands its tree node to TypeScriptClassBase, typed with
 * a qualified-name stub of TypeScriptClass, so all of its behaviour is inherited.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass;
import com.intellij.lang.javascript.psi.stubs.JSQualifiedStub;

import org.jetbrains.annotations.NotNull;

/**
 * A TypeScript class declaration.
 */
public class TypeScriptClassImpl extends TypeScriptClassBase<JSQualifiedStub<TypeScriptClass>> {
  public TypeScriptClassImpl(@NotNull ASTNode node) {
    super(node);
  }
}
