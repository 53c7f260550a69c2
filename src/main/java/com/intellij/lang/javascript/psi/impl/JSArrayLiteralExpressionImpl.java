/*
 * PSI node for an array literal, backed by either an AST node or a stub. Its elements are found by
 * ExpressionsIterator, which walks the direct children and yields only nodes whose type is in a
 * token set. The iterator stamps each yielded element with its position under INDEX_IN_ARRAY.
 * getExpressions, indexOf and isEmpty all build on that walk, and inserts through addBefore or
 * addAfter are followed by a comma check so elements stay separated.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.stubs.JSArrayLiteralExpressionStub;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.IncorrectOperationException;

import java.util.Iterator;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSArrayLiteralExpressionImpl extends JSStubElementImpl<JSArrayLiteralExpressionStub> implements JSArrayLiteralExpression {

  // Position of an expression within its array literal, recorded while iterating
  private static final Key<Integer> INDEX_IN_ARRAY = Key.create("index.array");

  public JSArrayLiteralExpressionImpl(final ASTNode node) {
    super(node);
  }

  /**
   * Stub-backed instances are always typed as the array literal element.
   */
  public JSArrayLiteralExpressionImpl(final JSArrayLiteralExpressionStub stub) {
    super(stub, JSElementTypes.ARRAY_LITERAL_EXPRESSION);
  }

  @Override
  public JSExpression @NotNull [] getExpressions() {
    final JSExpression[] expressions = getExpressionStream().toArray(JSExpression[]::new);
    return expressions;
  }

  @NotNull
  @Override
  public StreamEx<JSExpression> getExpressionStream() {
    return getExpressionStream(this, JSExtendedLanguagesTokenSetProvider.EXPRESSIONS);
  }

  @Override
  public int indexOf(@Nullable JSExpression element) {
    if (element == null) return -1;
    if (element.getParent() != this) return -1;
    Integer key = element.getUserData(INDEX_IN_ARRAY);
    if (key != null) return key;
    return (int)getExpressionStream().indexOf(element).orElse(-1L);
  }

  @NotNull
  public static <T extends PsiElement> StreamEx<T> getExpressionStream(@NotNull PsiElement context, @NotNull TokenSet tokenSet) {
    return StreamEx.of(getIterator(context, tokenSet));
  }

  @NotNull
  private static <T extends PsiElement> Iterator<T> getIterator(@NotNull PsiElement context, @NotNull TokenSet tokenSet) {
    return new ExpressionsIterator<>(context, tokenSet);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) ((JSElementVisitor)visitor).visitJSArrayLiteralExpression(this);
    else visitor.visitElement(this);
  }

  @Override
  public PsiElement addBefore(@NotNull PsiElement element, PsiElement anchor) throws IncorrectOperationException {
    PsiElement elt = super.addBefore(element, anchor);
    addCommaIfNeeded(elt);
    return elt;
  }

  @Override
  public PsiElement addAfter(@NotNull PsiElement element, PsiElement anchor) throws IncorrectOperationException {
    PsiElement elt = super.addAfter(element, anchor);
    addCommaIfNeeded(elt);
    return elt;
  }

  /**
   * Only inserted expressions get a comma check. The base-class add methods are passed in so that
   * inserting a comma does not re-enter these overrides and recurse.
   */
  private void addCommaIfNeeded(final @Nullable PsiElement elt) {
    if (!(elt instanceof JSExpression)) {
      return;
    }
    JSChangeUtil.addCommaIfNeeded(elt, JSTokenTypes.LBRACKET, JSTokenTypes.RBRACKET,
                                  super::addBefore,
                                  super::addAfter);
  }

  @Override
  public JSExpression replace(@NotNull JSExpression other) {
    return JSChangeUtil.replaceExpression(this, other);
  }

  @Override
  public boolean isEmpty() {
    // Checks only whether a first matching child exists, without walking the whole list.
    return !getIterator(this, JSExtendedLanguagesTokenSetProvider.EXPRESSIONS).hasNext();
  }

  /**
   * Finds the next match ahead of time, so hasNext is a null check and next advances past the
   * element it returns.
   */
  private static final class ExpressionsIterator<T extends PsiElement> implements Iterator<T> {
    private final TokenSet myTokenSet;
    private ASTNode nextResult;
    /**
     * Counts yielded elements that have PSI and is the value stamped on each of them.
     */
    int index;

    ExpressionsIterator(@NotNull PsiElement context, @NotNull TokenSet tokenSet) {
      index = 0;
      myTokenSet = tokenSet;
      nextResult = skipElements(context.getNode().getFirstChildNode());
    }

    @Override
    public boolean hasNext() {
      return nextResult != null;
    }

    @Override
    public T next() {
      // Lets a long walk be cancelled. next must only be called while hasNext is true, and the
      // assert checks that the pending node is in the token set.
      ProgressManager.checkCanceled();
      assert myTokenSet.contains(nextResult.getElementType());
      final ASTNode result = nextResult;
      nextResult = skipElements(nextResult.getTreeNext());
      T psi = (T)result.getPsi();
      if (psi != null) {
        psi.putUserData(INDEX_IN_ARRAY, index++);
      }
      return psi;
    }

    @Nullable
    private ASTNode skipElements(@Nullable ASTNode child) {
      while (child != null) {
        if (isAcceptableToken(child)) return child;
        child = child.getTreeNext();
      }
      return null;
    }
    private boolean isAcceptableToken(@NotNull ASTNode child) {
      return myTokenSet.contains(child.getElementType());
    }
  }
}
