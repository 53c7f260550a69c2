/*
 * Makes the dotted entity name its own reference: the node is both the PSI element and the
 * PsiReference, and the reference covers the whole text. Resolution hands the full text to the
 * TypeScript import handler and wraps each element it finds, and resolve and isReferenceTo are
 * both built on multiResolve. Rename and rebind are refused with IncorrectOperationException.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.ecmascript6.TypeScriptImportHandler;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.lang.typescript.psi.TypeScriptEntityName;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The dotted name `a.b.c` in `import name = a.b.c`, which refers to a namespace or an entity in it.
 */
public class TypeScriptEntityNameImpl extends JSStubElementImpl<JSStubElement<TypeScriptEntityName>> implements TypeScriptEntityName {
  public TypeScriptEntityNameImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @NotNull PsiElement getElement() {
    return this;
  }

  @Override
  public @NotNull TextRange getRangeInElement() {
    // The range starts at 0 and spans the full text, so `a.b.c` gives 0..5 and the whole dotted
    // name acts as one reference.
    return TextRange.from(0, getTextLength());
  }

  @Override
  public PsiReference getReference() {
    return this;
  }

  @Override
  public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
    List<ResolveResult> result = new ArrayList<>();
    // The whole text, dots included, is resolved in one call; the name is not split into segments.
    for (PsiElement element : TypeScriptImportHandler.getInstance().resolveName(getText(), this).getElements()) {
      result.add(new JSResolveResult(element));
    }
    // When nothing resolves, the result is an empty array, never null.
    return result.toArray(ResolveResult.EMPTY_ARRAY);
  }

  @Override
  public @Nullable PsiElement resolve() {
    ResolveResult[] results = multiResolve(false);
    // Only a single unambiguous target is returned; zero results, or two or more, give null.
    return results.length == 1 ? results[0].getElement() : null;
  }

  @Override
  public @NotNull String getCanonicalText() {
    return getText();
  }

  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    throw new IncorrectOperationException("Renaming through an entity name is not supported");
  }

  @Override
  public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
    throw new IncorrectOperationException("Binding an entity name is not supported");
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    // Every result is checked, so an element that is one of several ambiguous targets still counts
    // here even though resolve returns null for it.
    for (ResolveResult result : multiResolve(false)) {
      if (element.equals(result.getElement())) return true;
    }
    return false;
  }

  @Override
  public boolean isSoft() {
    // A hard reference, so an unresolved name is treated as an error rather than ignored.
    return false;
  }
}
