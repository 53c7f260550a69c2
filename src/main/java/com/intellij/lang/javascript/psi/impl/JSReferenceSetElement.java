/*
 * Represents one dotted part of a `JSReferenceSet` as a poly-variant reference over a text range
 * of the set's element. Its qualifier and qualified name come from scanning the set's reference
 * array for itself by identity, so results depend on the order of that array. Resolution is cached
 * through `ResolveCache`. The first part tries local declarations and then falls back to global
 * qualified-name resolution, while later parts go straight to the global lookup. Renaming and
 * binding rewrite only this part's range inside the single token that holds it.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.resolve.ES6QualifiedNameResolver;
import com.intellij.lang.javascript.psi.resolve.JSReferenceResolver;
import com.intellij.lang.javascript.psi.resolve.ResolveResultSink;
import com.intellij.lang.javascript.psi.resolve.SinkResolveProcessor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.resolve.ResolveCache;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One name part of a {@link JSReferenceSet}. The first part resolves in the scope of the element,
 * every later one as a member of the qualified name made of the parts before it.
 */
public class JSReferenceSetElement implements PsiPolyVariantReference {
  /**
   * The owning set; this part's position in its reference array decides the qualifier and the
   * qualified name.
   */
  protected final @NotNull JSReferenceSet mySet;
  protected final @NotNull String myCanonicalText;
  /**
   * Relative to the set's element. It is also the span that rename rewrites.
   */
  protected final @NotNull TextRange myRangeInElement;

  protected JSReferenceSetElement(@NotNull JSReferenceSet set, @NotNull String text, @NotNull TextRange rangeInElement) {
    mySet = set;
    myCanonicalText = text;
    myRangeInElement = rangeInElement;
  }

  public @NotNull JSReferenceSet getSet() {
    return mySet;
  }

  @Override
  public @NotNull PsiElement getElement() {
    return mySet.getElement();
  }

  @Override
  public @NotNull TextRange getRangeInElement() {
    return myRangeInElement;
  }

  @Override
  public @NotNull String getCanonicalText() {
    return myCanonicalText;
  }

  @Override
  public boolean isSoft() {
    return mySet.isSoft();
  }

  /**
   * The reference to the part before this one, null for the first part.
   */
  public @Nullable PsiReference getQualifier() {
    PsiReference previous = null;
    for (PsiReference reference : mySet.getReferences()) {
      // The comparison is by identity. A reference not found in the set falls through to null and
      // so counts as primary.
      if (reference == this) return previous;
      previous = reference;
    }
    return null;
  }

  public boolean isPrimary() {
    return getQualifier() == null;
  }

  /**
   * The name made of the texts of the parts up to this one.
   */
  public @NotNull JSQualifiedName getQualifiedName() {
    List<String> qualifier = new ArrayList<>();
    for (PsiReference reference : mySet.getReferences()) {
      // Collects the texts of the parts before this one. For "a.b.c", part `c` gets the qualifier
      // [a, b] and the name `a.b.c`. If this part is missing from the set, every part is
      // collected.
      if (reference == this) break;
      qualifier.add(reference.getCanonicalText());
    }
    return JSQualifiedNameImpl.create(myCanonicalText, JSQualifiedNameImpl.fromComponents(qualifier));
  }

  public @NotNull JSQualifiedName getReferenceQualifiedName() {
    return getQualifiedName();
  }

  public @NotNull JSReferenceResolver createResolver() {
    return new JSTextReferenceResolver(getElement(), isPrimary());
  }

  @Override
  public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
    // The cache is keyed on this reference, and the lambda runs `doResolve` on a miss. The true
    // argument turns on the cache's recursion guard, under which it may return null.
    ResolveResult[] results = ResolveCache.getInstance(getElement().getProject())
      .resolveWithCaching(this, (JSReferenceSetElement ref, boolean incomplete) -> ref.doResolve(), true, incompleteCode);
    return results != null ? results : ResolveResult.EMPTY_ARRAY;
  }

  /**
   * The first part is looked up among the local declarations first; otherwise, and for later parts,
   * the qualified name is resolved globally.
   */
  protected ResolveResult @NotNull [] doResolve() {
    if (isPrimary()) {
      ResolveResult[] local = resolveLocally();
      // A local hit wins and the global lookup is skipped; an empty local result falls through.
      if (local.length > 0) return local;
    }
    // For part `b` of "a.b" the name `a.b` is resolved globally. For the first part the name is
    // just its own text.
    return new ES6QualifiedNameResolver(getElement(), false, true, true).resolveQualifiedName(getReferenceQualifiedName(), false);
  }

  protected ResolveResult @NotNull [] resolveLocally() {
    // The sink gathers declarations matching this part's text, which `processLocalVariants` of the
    // resolver offers.
    ResolveResultSink sink = new ResolveResultSink(getElement(), myCanonicalText, true);
    createResolver().processLocalVariants(new SinkResolveProcessor<>(sink));
    return sink.getResultsAsResolveResults();
  }

  @Override
  public @Nullable PsiElement resolve() {
    ResolveResult[] results = multiResolve(false);
    // Only a single result resolves; ambiguity or no match gives null.
    return results.length == 1 ? results[0].getElement() : null;
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    // Equivalence is judged by the target element's manager, so distinct PSI objects for one
    // declaration still match.
    PsiManager manager = element.getManager();
    for (ResolveResult result : multiResolve(false)) {
      PsiElement resolved = result.getElement();
      if (resolved != null && manager.areElementsEquivalent(resolved, element)) return true;
    }
    return false;
  }

  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    // Only this part's range is rewritten. Renaming `b` in "a.b.c" at range 2 to 3 keeps `a` and
    // `c`.
    return handleContentChange(getElement(), myRangeInElement, newElementName);
  }

  @Override
  public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
    String name = element instanceof PsiNamedElement named ? named.getName() : null;
    // Binding is a rename to the target's name, so a target without a name cannot be bound.
    if (name == null) throw new IncorrectOperationException("Cannot bind to an element without a name");
    return handleElementRename(name);
  }

  /**
   * Replaces the range of the element's text by the new content, within the token that holds it.
   */
  protected static PsiElement handleContentChange(@NotNull PsiElement element, @NotNull TextRange range, @NotNull String newContent) {
    // The token is looked up at the start of the range, in the element's own offsets.
    PsiElement leaf = element.findElementAt(range.getStartOffset());
    ASTNode node = leaf != null ? leaf.getNode() : null;
    if (!(node instanceof LeafElement leafElement)) throw new IncorrectOperationException("No token at " + range);
    // Converts the range into the leaf's own offsets. With the element at 50, the leaf at 51 and
    // the range 3 to 4, `leafStart` is 1 and the range inside the leaf is 2 to 3.
    int leafStart = leaf.getTextRange().getStartOffset() - element.getTextRange().getStartOffset();
    TextRange inLeaf = range.shiftLeft(leafStart);
    // A range reaching past the end of the leaf covers more than one token and is refused instead
    // of being partly edited.
    if (inLeaf.getEndOffset() > leaf.getTextLength()) throw new IncorrectOperationException("Range spans several tokens: " + range);
    String text = leaf.getText();
    // The leaf text is rebuilt as prefix, new content and suffix, then swapped in place. The outer
    // element is returned.
    leafElement.replaceWithText(text.substring(0, inLeaf.getStartOffset()) + newContent + text.substring(inLeaf.getEndOffset()));
    return element;
  }
}
