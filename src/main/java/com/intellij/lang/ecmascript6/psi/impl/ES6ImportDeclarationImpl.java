/*
 * Implements import declarations and exposes the names they bind to scope resolution.
 * processDeclarations walks the whole subtree depth first and offers each binding element to the
 * scope processor, stopping as soon as the processor returns false. ES6ImportedBinding and alias
 * elements are offered directly, while a specifier is offered only when it has no direct alias
 * child. So `{a as b}` contributes the alias `b` and `{a}` contributes the specifier `a`.
 */
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

/**
 * `import ... from "module"`, also `import "module"`.
 */
public class ES6ImportDeclarationImpl extends ES6ImportExportDeclarationImpl<JSStubElement<ES6ImportDeclaration>> implements ES6ImportDeclaration {
  public ES6ImportDeclarationImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Only a JSElementVisitor has visitES6ImportDeclaration; any other visitor falls back to
    // visitElement.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitES6ImportDeclaration(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  /**
   * The names the import binds: default bindings, namespace aliases, and the specifiers in braces (their aliases
   * where they have one).
   */
  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor, @NotNull ResolveState state, PsiElement lastParent,
                                     @NotNull PsiElement place) {
    // lastParent and place are ignored, so every binding of the import is offered wherever the
    // lookup starts.
    return processImportedNames(this, processor, state);
  }

  /**
   * Returns false as soon as the processor asks to stop, and that false propagates up through
   * every recursion level; returns true only after the whole subtree has been walked.
   */
  private static boolean processImportedNames(@NotNull PsiElement parent, @NotNull PsiScopeProcessor processor, @NotNull ResolveState state) {
    for (PsiElement child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      // A specifier with a direct alias child is skipped here because the alias itself is offered
      // when recursion reaches it, so each imported name is offered once.
      boolean aliased = child instanceof ES6ImportSpecifier && PsiTreeUtil.getChildOfType(child, ES6ImportSpecifierAlias.class) != null;
      if ((child instanceof ES6ImportedBinding || child instanceof ES6ImportSpecifierAlias || child instanceof ES6ImportSpecifier && !aliased) &&
          !processor.execute(child, state)) {
        return false;
      }
      // Recurses into every child, including the ones just offered, so aliases inside specifiers
      // and specifiers inside wrapper elements are reached.
      if (!processImportedNames(child, processor, state)) return false;
    }
    return true;
  }
}
