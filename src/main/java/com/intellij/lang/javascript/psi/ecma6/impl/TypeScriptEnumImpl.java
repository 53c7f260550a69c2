/*
 * Models an enum declaration as a class-like node on the shared class base. It locates its name
 * token after the `enum` keyword and reports itself as a class, not an interface, that does not
 * take types from JSDoc.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecmal4.impl.JSClassBase;
import com.intellij.lang.javascript.psi.stubs.JSQualifiedStub;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * `enum Name { A, B = 2 }`; its members are its fields.
 */
public class TypeScriptEnumImpl extends JSClassBase<JSQualifiedStub<TypeScriptEnum>> implements TypeScriptEnum {
  public TypeScriptEnumImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @Nullable ASTNode findNameIdentifier() {
    ASTNode keyword = getNode().findChildByType(JSTokenTypes.ENUM_KEYWORD);
    // Siblings after the `enum` keyword are scanned for the first identifier, and the scan stops
    // at `{`, so `enum {` yields no name instead of picking up an identifier from the body.
    for (ASTNode node = keyword != null ? keyword.getTreeNext() : null; node != null; node = node.getTreeNext()) {
      if (node.getElementType() == JSTokenTypes.IDENTIFIER) return node;
      // Without an `enum` keyword the loop never starts and the result is null.
      if (node.getElementType() == JSTokenTypes.LBRACE) return null;
    }
    return null;
  }

  @Override
  public boolean isInterface() {
    return false;
  }

  @Override
  public @NotNull JSElementBase.ClassOrInterface isClassOrInterface() {
    return JSElementBase.ClassOrInterface.CLASS;
  }

  @Override
  public boolean useTypesFromJSDoc() {
    return false;
  }
}
