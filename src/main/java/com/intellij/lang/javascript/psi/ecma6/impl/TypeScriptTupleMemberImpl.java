package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTupleMember;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;

import org.jetbrains.annotations.NotNull;

/**
 * An element of a tuple type, named or optional or rest: `name?: Type`, `...rest: Type[]`.
 */
public class TypeScriptTupleMemberImpl extends JSStubElementImpl<JSStubElement<TypeScriptTupleMember>> implements TypeScriptTupleMember {
  /**
   * Holds no logic. The tuple type reads this node's `...`, `?`, `:` and name tokens directly.
   */
  public TypeScriptTupleMemberImpl(@NotNull ASTNode node) {
    super(node);
  }
}
