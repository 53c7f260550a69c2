/*
 * Gives a metadata argument a name only when it holds both an identifier and an `=` token; getName
 * and setName share that test through getNameNode.
 */
package com.intellij.lang.javascript.psi.ecmal4.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeNameValuePair;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A `key="value"` argument of an ActionScript metadata attribute; a bare value has no name.
 */
public class JSAttributeNameValuePairImpl extends JSStubElementImpl<JSStubElement<JSAttributeNameValuePair>> implements JSAttributeNameValuePair {
  public JSAttributeNameValuePairImpl(@NotNull ASTNode node) {
    super(node);
  }

  private @Nullable ASTNode getNameNode() {
    ASTNode name = getNode().findChildByType(JSTokenTypes.IDENTIFIER);
    // Both tokens are required. In `key="v"` the IDENTIFIER `key` is returned, while a bare
    // identifier such as `[Foo(bar)]` or a bare string value has no `=`, so the result is null.
    return name != null && getNode().findChildByType(JSTokenTypes.EQ) != null ? name : null;
  }

  @Override
  public @Nullable String getName() {
    ASTNode name = getNameNode();
    return name != null ? name.getText() : null;
  }

  @Override
  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    ASTNode node = getNameNode();
    // An unnamed pair is left unchanged, and the element is still returned; a named one has only
    // its key token replaced.
    if (node != null) node.getTreeParent().replaceChild(node, JSChangeUtil.createPropertyNameWithContext(name, node));
    return this;
  }
}
