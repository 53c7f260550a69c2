/*
 * A lazily parsed block element whose statements are listed by a static helper that case clauses
 * reuse. It limits declaration lookup to places inside the block, has no name, and sends visitors
 * to the generic statement callback.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.impl.source.tree.LazyParseablePsiElement;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A block statement whose contents are parsed when first opened.
 */
public class JSBlockStatementImpl extends LazyParseablePsiElement implements JSBlockStatement {
  /**
   * The text buffer is handed to the lazy-parse base, which builds the children from it when they
   * are needed.
   */
  public JSBlockStatementImpl(@NotNull IElementType type, @Nullable CharSequence buffer) {
    super(type, buffer);
  }

  @Override
  public JSSourceElement @NotNull [] getStatementListItems() {
    return getInnerStatements(this);
  }

  /**
   * The statements and declarations directly inside the element, in order.
   */
  public static JSSourceElement @NotNull [] getInnerStatements(@NotNull PsiElement element) {
    List<JSSourceElement> result = new ArrayList<>();
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      // Only direct children that are source elements are kept; white space, tokens and other
      // children are skipped, and nested blocks are not entered.
      if (child instanceof JSSourceElement sourceElement) result.add(sourceElement);
    }
    // An empty result returns the shared empty array rather than allocating one.
    return result.isEmpty() ? JSSourceElement.EMPTY_ARRAY : result.toArray(JSSourceElement.EMPTY_ARRAY);
  }

  /**
   * The declarations of the block are seen only from inside it.
   */
  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor,
                                     @NotNull ResolveState state,
                                     PsiElement lastParent,
                                     @NotNull PsiElement place) {
    // A null lastParent means the lookup comes from outside, so the block's declarations stay
    // hidden and true lets the search go on; from inside, the block's scope is processed.
    return lastParent == null || JSResolveUtil.processDeclarationsInScope(this, processor, state, lastParent, place);
  }

  @Override
  public @Nullable String getName() {
    // Blocks are anonymous.
    return null;
  }

  @Override
  public @Nullable ItemPresentation getPresentation() {
    return JSElementImpl.getPresentation(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Visitors get the generic statement callback, since no block-specific one is called here.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSStatement(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
