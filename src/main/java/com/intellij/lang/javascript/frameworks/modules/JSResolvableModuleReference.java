/*
 * Implements a poly-variant reference over a module name that sits at a fixed offset inside an
 * element. Subclasses supply only doResolve, and multiResolve routes it through the project's
 * ResolveCache, so repeated calls reuse stored results until that cache is cleared. resolve
 * reduces the results to one element. Rename and rebind never edit the reference text.
 */
package com.intellij.lang.javascript.frameworks.modules;

import com.intellij.javascript.JSModuleBaseReference;
import com.intellij.lang.javascript.psi.resolve.JSReferenceUtil;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.resolve.ResolveCache;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * References to module names, resolved through {@link #doResolve} with caching.
 */
public abstract class JSResolvableModuleReference implements PsiPolyVariantReference, JSModuleBaseReference {
  @NotNull
  private final String myReferenceText;

  @NotNull
  protected final PsiElement myElement;

  private final int myOffset;

  public JSResolvableModuleReference(@NotNull PsiElement element, @NotNull String unquotedEscapedModuleName, int offset) {
    super();
    myReferenceText = unquotedEscapedModuleName;
    myOffset = offset;
    myElement = element;
  }

  @Override
  @NotNull
  public PsiElement getElement() {
    return myElement;
  }

  @Override
  @NotNull
  public TextRange getRangeInElement() {
    // The range starts at the offset and spans the name's length, so for a quoted "lodash" with
    // offset 1 it covers 1 to 7.
    return TextRange.from(myOffset, getCanonicalText().length());
  }

  @Override
  @Nullable
  public PsiElement resolve() {
    final ResolveResult[] results = multiResolve(false);
    // Resolution goes through multiResolve, so single-target lookups also hit the cache.
    return JSResolveResult.resolve(results);
  }

  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    // Renaming a target leaves this reference unchanged and reports no replacement element.
    return null;
  }

  public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
    // The reference text is not rewritten, and the given target is returned unchanged.
    return element;
  }

  @Override
  @NotNull
  public String getCanonicalText() {
    return myReferenceText;
  }

  @Override
  public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
    // The lambda ignores its own reference and flag arguments and always resolves against this
    // reference's element, so doResolve never sees incompleteCode.
    return ResolveCache.getInstance(myElement.getProject())
      .resolveWithCaching(this, (ref, incompleteCode1) -> doResolve(getElement()), false, incompleteCode);
  }

  public boolean isReferenceTo(@NotNull PsiElement element) {
    // Matching works from the stored module name rather than from a fresh resolve.
    return JSReferenceUtil.isReferenceTo(this, myReferenceText, element);
  }

  @Override
  public boolean isSoft() {
    // Not soft, so a module name that fails to resolve counts as an error.
    return false;
  }

  /**
   * Subclasses return an empty array, never null, when no module is found.
   */
  protected abstract ResolveResult @NotNull [] doResolve(@NotNull PsiElement elementContext);
}
