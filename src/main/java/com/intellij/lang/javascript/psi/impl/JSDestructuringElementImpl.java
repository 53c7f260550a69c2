/*
 * Represents a destructuring pattern together with its optional type annotation and `=
 * initializer`. Resolution sees the variables inside the pattern, collected by walking it with a
 * destructuring visitor. The element itself reports no name and refuses renaming. The initializer
 * is the first expression after the `=` token. Deletion is first offered to the variable
 * statement's handling.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSDestructuringContainer;
import com.intellij.lang.javascript.psi.JSDestructuringElement;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.lang.javascript.psi.util.JSDestructuringVisitor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A destructuring pattern with its initializer, as in `const {a, b} = value`. It declares no name
 * of its own.
 */
public class JSDestructuringElementImpl<T extends JSStubElement<?>> extends JSStubElementImpl<T> implements JSDestructuringElement {
  public JSDestructuringElementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSDestructuringElement(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  /**
   * The variables the pattern declares, those of nested patterns included.
   */
  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor,
                                     @NotNull ResolveState state,
                                     PsiElement lastParent,
                                     @NotNull PsiElement place) {
    // A one-slot array lets the anonymous visitor update the running result, because captured
    // locals must be effectively final.
    boolean[] proceed = {true};
    accept(new JSDestructuringVisitor() {
      @Override
      public void visitJSParameter(@NotNull JSParameter parameter) {
        // Parameters take the same path as variables, so the names of a destructured parameter
        // resolve too.
        visitJSVariable(parameter);
      }

      @Override
      public void visitJSVariable(@NotNull JSVariable variable) {
        // Once a processor returns false, the && stops any further processor calls. The walk
        // itself still runs to the end, and false is returned.
        proceed[0] = proceed[0] && variable.processDeclarations(processor, state, lastParent, place);
      }
    });
    return proceed[0];
  }

  @Override
  public @Nullable JSDestructuringContainer getTarget() {
    // The first destructuring container child is the pattern itself, `{a, b}` or `[a, b]`. The
    // result is null when no such child exists.
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSDestructuringContainer container) return container;
    }
    return null;
  }

  @Override
  public boolean hasInitializer() {
    return getInitializer() != null;
  }

  @Override
  public @Nullable JSExpression getInitializer() {
    // Looks only for a direct `=` child. Without one there is no initializer, even if an
    // expression child exists.
    ASTNode eq = getNode().findChildByType(JSTokenTypes.EQ);
    // Scans the siblings after `=` and skips non-expression nodes such as whitespace. For `{a} =
    // obj` it returns `obj`, and an `=` with nothing after it gives null.
    for (ASTNode node = eq != null ? eq.getTreeNext() : null; node != null; node = node.getTreeNext()) {
      if (node.getPsi() instanceof JSExpression expression) return expression;
    }
    return null;
  }

  @Override
  public @Nullable JSExpression getInitializerOrStub() {
    return getInitializer();
  }

  /**
   * The type written after the pattern.
   */
  @Override
  public @Nullable JSType getJSType() {
    // Null when there is no type annotation child. No inference from the initializer happens here.
    JSTypeDeclaration declared = findChildByClass(JSTypeDeclaration.class);
    return declared != null ? declared.calculateType() : null;
  }

  @Override
  public @Nullable ASTNode findNameIdentifier() {
    // These name accessors return null because the pattern's names belong to its variables.
    return null;
  }

  @Override
  public @Nullable PsiElement getNameIdentifier() {
    return null;
  }

  @Override
  public @Nullable String getName() {
    return null;
  }

  @Override
  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    // Renaming always throws, since only the variables inside carry names.
    throw new IncorrectOperationException("A destructuring pattern has no name");
  }

  @Override
  public void delete() throws IncorrectOperationException {
    // The variable statement may remove this declaration itself. Only when that handling reports
    // false is the node deleted directly.
    if (!JSVarStatementBase.handleChildDeletion(this)) super.delete();
  }
}
