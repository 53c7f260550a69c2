/*
 * Models a JavaScript name or qualified name (`b`, `a.b`) as a PSI expression that is also its own
 * single reference. The static helpers find the qualifier and the name on raw AST nodes, and the
 * instance methods wrap them. Resolution runs through `JSResolveUtil.resolve` with a resolver from
 * the dialect-specific handler factory. `resolve` and `isReferenceTo` both build on
 * `multiResolve`. Renaming swaps the name token, and binding always throws.
 * `doProcessLocalDeclarations` is a separate static walk that feeds a scope processor either
 * superclass members or the declarations of enclosing scopes.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSSuperExpression;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.util.JSClassUtils;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A name, possibly qualified: `name`, `qualifier.name`, `qualifier?.name`. It is its own reference.
 */
public class JSReferenceExpressionImpl extends JSExpressionImpl implements JSReferenceExpression {
  /**
   * Token types that count as a name: everything in `IDENTIFIER_NAMES` plus `PRIVATE_IDENTIFIER`
   * and `ANY_IDENTIFIER`.
   */
  private static final TokenSet NAME_TOKENS = TokenSet.orSet(JSKeywordSets.IDENTIFIER_NAMES,
                                                             TokenSet.create(JSTokenTypes.PRIVATE_IDENTIFIER, JSTokenTypes.ANY_IDENTIFIER));

  public JSReferenceExpressionImpl(@NotNull com.intellij.psi.tree.IElementType elementType) {
    super(elementType);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Visitors that are not JS visitors fall back to `visitElement`, so generic PSI visitors still
    // reach this node.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSReferenceExpression(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  /**
   * The qualifier: the expression before the dot.
   */
  public static @Nullable ASTNode getQualifierNode(@NotNull ASTNode reference) {
    ASTNode first = reference.getFirstChildNode();
    // Only the first child is checked. For `a.b` it is the expression node `a`, so that node is
    // returned. For plain `b` it is an identifier token, not an expression type, so the result is
    // null.
    return first != null && JSExtendedLanguagesTokenSetProvider.EXPRESSIONS.contains(first.getElementType()) ? first : null;
  }

  /**
   * The token that names the referenced item: the last name token of the reference.
   */
  public static @Nullable ASTNode getNameNode(@NotNull ASTNode reference) {
    ASTNode result = null;
    // Every direct child is scanned and each match overwrites the last, so the last name token
    // wins. A name nested inside the qualifier node is not a direct child and is not seen. If no
    // child matches, the result is null.
    for (ASTNode child = reference.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (NAME_TOKENS.contains(child.getElementType())) result = child;
    }
    return result;
  }

  public static @Nullable String getReferenceName(@NotNull ASTNode reference) {
    ASTNode name = getNameNode(reference);
    return name != null ? name.getText() : null;
  }

  @Override
  public @Nullable JSExpression getQualifier() {
    ASTNode qualifier = getQualifierNode(getNode());
    // The cast relies on each node type in `EXPRESSIONS` having a `JSExpression` as its PSI.
    return qualifier != null ? (JSExpression)qualifier.getPsi() : null;
  }

  @Override
  public @Nullable String getReferenceName() {
    return getReferenceName(getNode());
  }

  @Override
  public @Nullable PsiElement getReferenceNameElement() {
    ASTNode name = getNameNode(getNode());
    return name != null ? name.getPsi() : null;
  }

  @Override
  public @NotNull PsiElement getElement() {
    return this;
  }

  @Override
  public @NotNull TextRange getRangeInElement() {
    ASTNode name = getNameNode(getNode());
    // Without a name token the range covers the whole element from offset 0.
    if (name == null) return TextRange.from(0, getTextLength());
    // The range is made relative to this element. An element starting at 100 with a 3-character
    // name at 104 gives the range 4 to 7.
    return TextRange.from(name.getStartOffset() - getNode().getStartOffset(), name.getTextLength());
  }

  @Override
  public PsiReference getReference() {
    return this;
  }

  @Override
  public PsiReference @NotNull [] getReferences() {
    return new PsiReference[]{this};
  }

  @Override
  public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
    // The lambda asks the dialect of the reference for a fresh resolver on each resolution, so
    // different dialects can resolve the same syntax differently.
    return JSResolveUtil.resolve(getContainingFile(), this,
                                 (ref, incomplete) -> JSDialectSpecificHandlersFactory.forElement(ref)
                                   .createReferenceExpressionResolver(ref, false).resolve(ref, incomplete),
                                 incompleteCode);
  }

  @Override
  public @Nullable PsiElement resolve() {
    ResolveResult[] results = multiResolve(false);
    // Only an unambiguous single result counts; zero or several results give null.
    return results.length == 1 ? results[0].getElement() : null;
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    String name = getReferenceName();
    // A cheap name check comes before any resolution: a missing name, an unnamed target or a
    // different name returns false at once.
    if (name == null || !(element instanceof com.intellij.psi.PsiNamedElement named) || !name.equals(named.getName())) return false;
    for (ResolveResult result : multiResolve(false)) {
      PsiElement resolved = result.getElement();
      // Identity is checked first, then `isEquivalentTo` for distinct PSI objects that stand for
      // the same element.
      if (resolved == element || resolved != null && resolved.isEquivalentTo(element)) return true;
    }
    return false;
  }

  @Override
  public @NotNull String getCanonicalText() {
    // The canonical text is the full source text including any qualifier, e.g. `a.b` rather than
    // `b`.
    return getText();
  }

  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    ASTNode name = getNameNode(getNode());
    if (name == null) throw new IncorrectOperationException("No name to rename in " + getText());
    // Only the name child is replaced, so the qualifier and dot stay untouched. The new token is
    // built using the old name token as context.
    getNode().replaceChild(name, JSChangeUtil.createPropertyNameWithContext(newElementName, name));
    return this;
  }

  @Override
  public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
    // Always throws, whatever element is passed.
    throw new IncorrectOperationException("Binding a reference expression to an element is not supported");
  }

  @Override
  public boolean isSoft() {
    return false;
  }

  /**
   * Feeds the processor the declarations visible at the place, walking from the place up through
   * its enclosing scopes, or for a `super` qualifier the members of the superclasses of the
   * enclosing class, nearest first. Other qualifiers have no local declarations.
   *
   * @param stopAtFunction whether the walk ends at the first enclosing function
   * @param skipFileLevel  whether the declarations of the file itself are left out
   * @param stopAt         a scope where the walk ends before processing it, or null
   */
  public static boolean doProcessLocalDeclarations(@NotNull PsiElement place,
                                                   @Nullable JSExpression qualifier,
                                                   @NotNull PsiScopeProcessor processor,
                                                   boolean stopAtFunction,
                                                   boolean skipFileLevel,
                                                   @Nullable PsiElement stopAt) {
    ResolveState state = ResolveState.initial();
    if (qualifier instanceof JSSuperExpression) {
      JSClass aClass = PsiTreeUtil.getParentOfType(place, JSClass.class);
      // Outside a class there is nothing to walk. Returning true tells the caller the processor
      // was not stopped. In the hierarchy callback the class itself is skipped by returning true,
      // and a false from a superclass ends the walk.
      if (aClass == null) return true;
      // the supers nearest first, so the nearest one that declares the name ends the walk
      return JSClassUtils.processClassesInHierarchy(aClass, false, (superClass, substitutor, fromImplements, fromStatic, depth) ->
        superClass == aClass || superClass.processDeclarations(processor, state, superClass, place));
    }
    // Any other qualifier means a member access, which has no local declarations to offer.
    if (qualifier != null) return true;
    // `lastParent` is the child of the current scope on the path up from `place`. It is passed as
    // the `lastParent` argument of `processDeclarations`.
    PsiElement lastParent = place;
    // The walk goes through `getContext`, which for most elements is the parent. The `stopAt`
    // scope itself is never processed.
    for (PsiElement scope = place.getContext(); scope != null && scope != stopAt; scope = scope.getContext()) {
      // With `skipFileLevel` the walk ends on reaching the file, before its declarations are
      // offered.
      if (skipFileLevel && scope instanceof PsiFile) return true;
      // A false from a scope means the processor has stopped, and that false is passed up so the
      // caller stops too.
      if (!scope.processDeclarations(processor, state, lastParent, place)) return false;
      // The walk ends after the file has been processed, or, with `stopAtFunction`, after the
      // first enclosing function, whose own declarations are included.
      if (scope instanceof PsiFile || stopAtFunction && scope instanceof com.intellij.lang.javascript.psi.JSFunction) return true;
      lastParent = scope;
    }
    return true;
  }
}
