/*
 * PSI base for one specifier in an import or export list, acting as its own single reference. The
 * name token before any `as` is both the referenced name and the rename target, and resolution is
 * handed to ES6PsiUtil.resolveSymbolForSpecifier. resolve gives an element only when exactly one
 * result comes back. resolveOverAliases keeps following results that are themselves specifiers or
 * aliases until it reaches other elements. Names and text ranges are recomputed from the AST on
 * each call.
 */
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifierAlias;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSStringUtil;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A name in the braces of an import or export, `name` or `name as alias`. It refers to the symbol
 * of that name in the module, or for a local export in the file.
 */
public abstract class ES6ImportExportSpecifierImpl<T extends StubElement<?>> extends JSStubElementImpl<T> implements ES6ImportExportSpecifier {
  public ES6ImportExportSpecifierImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * The token of the referenced name: the one before `as`.
   */
  protected @Nullable ASTNode getNameNode() {
    // Direct children are scanned in order. Reaching `as` first means nothing names the symbol
    // before it, so null is returned rather than the alias. For `a as b` the token a is returned.
    for (ASTNode node = getNode().getFirstChildNode(); node != null; node = node.getTreeNext()) {
      if (node.getElementType() == JSTokenTypes.AS_KEYWORD) return null;
      if (JSKeywordSets.PROPERTY_NAMES.contains(node.getElementType())) return node;
    }
    return null;
  }

  @Override
  public @Nullable String getReferenceName() {
    ASTNode name = getNameNode();
    if (name == null) return null;
    // A string-literal name is unquoted and unescaped, so `"a-b" as c` gives a-b.
    return JSTokenTypes.STRING_LITERALS.contains(name.getElementType()) ? JSStringUtil.unquoteAndUnescapeString(name.getText()) : name.getText();
  }

  /**
   * The name the specifier refers to, which it also binds when it has no alias.
   */
  @Override
  public @Nullable String getName() {
    return getReferenceName();
  }

  @Override
  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    return handleElementRename(name);
  }

  protected @Nullable ES6ImportExportSpecifierAlias getAlias() {
    // Null means there is no alias child, and the specifier binds the referenced name itself.
    return findChildByClass(ES6ImportExportSpecifierAlias.class);
  }

  @Override
  public @Nullable ES6ImportExportDeclaration getDeclaration() {
    // Finds the nearest enclosing declaration at any depth, not only the direct parent.
    return PsiTreeUtil.getParentOfType(this, ES6ImportExportDeclaration.class);
  }

  @Override
  public @NotNull PsiElement getElement() {
    return this;
  }

  @Override
  public @NotNull TextRange getRangeInElement() {
    ASTNode name = getNameNode();
    // Without a name token the reference covers the whole element text.
    if (name == null) return TextRange.from(0, getTextLength());
    // The range is relative to the element's own start. For `"x" as y` it is (0, 3), quotes
    // included.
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
    return ES6PsiUtil.resolveSymbolForSpecifier(this);
  }

  @Override
  public @Nullable PsiElement resolve() {
    ResolveResult[] results = multiResolve(false);
    // Zero or several results give null, so an ambiguous name does not resolve here, though
    // multiResolve still returns all of them.
    return results.length == 1 ? results[0].getElement() : null;
  }

  /**
   * Resolves through the aliases of re-exports to the declarations they finally name.
   */
  @Override
  public ResolveResult @NotNull [] resolveOverAliases() {
    List<ResolveResult> result = new ArrayList<>();
    // One visited set is shared across the whole walk, so specifiers that re-export each other in
    // a cycle end the recursion instead of looping.
    collectOverAliases(this, result, new HashSet<>());
    return result.toArray(ResolveResult.EMPTY_ARRAY);
  }

  private static void collectOverAliases(@NotNull ES6ImportExportSpecifier specifier, @NotNull List<ResolveResult> result,
                                         @NotNull Set<PsiElement> visited) {
    // A specifier that was already seen adds nothing more.
    if (!visited.add(specifier)) return;
    for (ResolveResult resolveResult : specifier.multiResolve(false)) {
      PsiElement element = resolveResult.getElement();
      // An alias result is followed to its owning specifier and a specifier result is followed
      // directly; anything else is a final declaration. For example, a result that is alias b of
      // `export {a as b}` leads to that specifier, which then resolves a.
      ES6ImportExportSpecifier next = element instanceof ES6ImportExportSpecifierAlias alias ? alias.findSpecifierElement() :
                                      element instanceof ES6ImportExportSpecifier nested ? nested : null;
      // An alias with no parent specifier gives null here, so the alias itself lands in the
      // result.
      if (next != null) collectOverAliases(next, result, visited);
      else result.add(resolveResult);
    }
  }

  @Override
  public @NotNull String getCanonicalText() {
    String name = getReferenceName();
    // Returns an empty string when there is no name token, because this text must be non-null.
    return name != null ? name : "";
  }

  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    ASTNode name = getNameNode();
    // Unlike setName on aliases and default bindings, a missing name token fails with an exception
    // here.
    if (name == null) throw new IncorrectOperationException("No name to rename in " + getText());
    // Replaced directly under this node, since getNameNode only looks at direct children.
    getNode().replaceChild(name, JSChangeUtil.createPropertyNameWithContext(newElementName, name));
    return this;
  }

  @Override
  public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
    // This always throws, so callers have to rename the name instead of rebinding the reference.
    throw new IncorrectOperationException("Binding a specifier to an element is not supported");
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    // Every resolve result is checked, so an ambiguous specifier counts as a reference to each of
    // its targets.
    for (ResolveResult result : multiResolve(false)) {
      if (element.equals(result.getElement())) return true;
    }
    return false;
  }

  @Override
  public boolean isSoft() {
    return false;
  }
}
