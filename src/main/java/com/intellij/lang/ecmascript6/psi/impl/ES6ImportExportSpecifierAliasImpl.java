/*
 * PSI base for the name a specifier binds after `as`. The name token is the first child whose type
 * is in PROPERTY_NAMES, and it is looked up again on each call, so getName, getNameIdentifier and
 * setName always read the current tree. A string-literal name is unquoted and unescaped. The
 * owning specifier is simply the direct parent, if that parent is a specifier.
 */
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifierAlias;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSStringUtil;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The alias after `as` in a specifier: the name the import or export binds.
 */
public abstract class ES6ImportExportSpecifierAliasImpl<T extends StubElement<?>> extends JSStubElementImpl<T> implements ES6ImportExportSpecifierAlias {
  public ES6ImportExportSpecifierAliasImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @Nullable ASTNode findNameIdentifier() {
    // Only the first matching child is taken. If there is none, the alias has no name and every
    // caller gets null.
    return getNode().findChildByType(JSKeywordSets.PROPERTY_NAMES);
  }

  @Override
  public @Nullable PsiElement getNameIdentifier() {
    ASTNode node = findNameIdentifier();
    return node != null ? node.getPsi() : null;
  }

  @Override
  public @Nullable String getName() {
    ASTNode name = findNameIdentifier();
    if (name == null) return null;
    // Example: the string token `"x"` yields x through JSStringUtil, while an identifier token x
    // is returned as written.
    return JSTokenTypes.STRING_LITERALS.contains(name.getElementType()) ? JSStringUtil.unquoteAndUnescapeString(name.getText()) : name.getText();
  }

  @Override
  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    ASTNode node = findNameIdentifier();
    // The token is replaced in its tree parent by a property-name node built in the old token's
    // context. Without a name token nothing changes, no exception is thrown and this element is
    // still returned.
    if (node != null) node.getTreeParent().replaceChild(node, JSChangeUtil.createPropertyNameWithContext(name, node));
    return this;
  }

  @Override
  public @Nullable ES6ImportExportSpecifier findSpecifierElement() {
    // Only the immediate parent is checked, so an alias nested any deeper yields null.
    return getParent() instanceof ES6ImportExportSpecifier specifier ? specifier : null;
  }
}
