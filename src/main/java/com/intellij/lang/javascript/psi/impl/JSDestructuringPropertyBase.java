/*
 * Holds the naming and reference logic shared by object-pattern properties. Subclasses supply only
 * the element that names the property, and the name, rename and reference methods all derive from
 * it. Every entry without a `...` token gets a reference to the property it reads from the
 * destructured value.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSStringUtil;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSDestructuringProperty;
import com.intellij.lang.javascript.psi.JSPsiNamedElementBase;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A property of an object pattern. Its name refers to a property of the destructured value.
 */
public abstract class JSDestructuringPropertyBase extends JSStubElementImpl<JSStubElement<JSDestructuringProperty>> implements JSDestructuringProperty, JSPsiNamedElementBase {
  public JSDestructuringPropertyBase(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * The element that names the property: the key, or for a shorthand the name of its variable.
   */
  public abstract @Nullable PsiElement getNameIdentifierForPropertyOrNestedElement();

  @Override
  public @Nullable ASTNode findNameIdentifier() {
    PsiElement identifier = getNameIdentifierForPropertyOrNestedElement();
    return identifier != null ? identifier.getNode() : null;
  }

  @Override
  public @Nullable PsiElement getNameIdentifier() {
    return getNameIdentifierForPropertyOrNestedElement();
  }

  @Override
  public @Nullable String getName() {
    PsiElement identifier = getNameIdentifierForPropertyOrNestedElement();
    if (identifier == null) return null;
    String text = identifier.getText();
    // The token type decides, not the text. Only string-literal keys are unquoted and unescaped,
    // so `{'a-b': x}` gives `a-b`, while other keys come back exactly as written.
    return JSTokenTypes.STRING_LITERALS.contains(identifier.getNode().getElementType()) ? JSStringUtil.unquoteAndUnescapeString(text) : text;
  }

  @Override
  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    ASTNode identifier = findNameIdentifier();
    // The comparison uses the raw token text. So renaming a quoted key `'a'` to `a` still rewrites
    // the token, and a missing identifier makes renaming do nothing.
    if (identifier != null && !name.equals(identifier.getText())) {
      // The new name token is created with the old token as context, then replaces it under the
      // same parent.
      identifier.getTreeParent().replaceChild(identifier, JSChangeUtil.createPropertyNameWithContext(name, identifier));
    }
    return this;
  }

  @Override
  public boolean isRest() {
    // Rest is detected by a `...` token directly under the property node.
    return getNode().findChildByType(JSTokenTypes.DOT_DOT_DOT) != null;
  }

  @Override
  public @Nullable PsiReference getReference() {
    // A rest entry reads no single property, so it gets no reference. Other entries get a new
    // reference object on each call.
    return isRest() ? null : new JSDestructuringPropertyReference(this);
  }

  @Override
  public PsiReference @NotNull [] getReferences() {
    PsiReference reference = getReference();
    // Wraps the single reference in a one-element array, or returns the shared empty array for
    // rest entries.
    return reference != null ? new PsiReference[]{reference} : PsiReference.EMPTY_ARRAY;
  }
}
