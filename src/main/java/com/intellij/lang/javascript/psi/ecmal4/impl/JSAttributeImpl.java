/*
 * Reads and renames a metadata attribute through its first identifier token, which getName and
 * setName each find by scanning the node's direct children.
 */
package com.intellij.lang.javascript.psi.ecmal4.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.ecmal4.JSAttribute;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An ActionScript metadata attribute, `[Name(key="value")]`.
 */
public class JSAttributeImpl extends JSStubElementImpl<JSStubElement<JSAttribute>> implements JSAttribute {
  public JSAttributeImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @Nullable String getName() {
    // Takes the first IDENTIFIER child, so in `[Name(key="value")]` only `Name` can match at this
    // level; an attribute without one has no name, and null is returned.
    ASTNode name = getNode().findChildByType(JSTokenTypes.IDENTIFIER);
    return name != null ? name.getText() : null;
  }

  @Override
  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    ASTNode node = getNode().findChildByType(JSTokenTypes.IDENTIFIER);
    // Only the identifier token is swapped for a freshly built name node. With no identifier the
    // rename does nothing, and the element itself is returned either way.
    if (node != null) node.getTreeParent().replaceChild(node, JSChangeUtil.createPropertyNameWithContext(name, node));
    return this;
  }
}
