/*
 * Stub-backed base for variable declaration statements. For name resolution, processDeclarations
 * either hands each declared variable to the processor in source order or sends the statement to
 * scope-wide declaration processing, depending on where the lookup starts and what kind of
 * processor runs it. handleChildDeletion removes a single declarator and deletes the whole
 * statement when it was the last one.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSElementTypesImpl;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.resolve.JSResolveProcessorEx;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.stubs.JSVarStatementStub;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class JSVarStatementBase extends JSStubbedStatementImpl<JSVarStatementStub> implements JSVarStatement {

  /**
   * Element types that may be direct declarators; the second set adds the nested destructuring
   * containers, properties and array rest for walks into patterns.
   */
  protected static final TokenSet TOP_LEVEL_DECLARATIONS = TokenSet.orSet(
    JSExtendedLanguagesTokenSetProvider.DESTRUCTURING_ELEMENTS,
    JSExtendedLanguagesTokenSetProvider.VARIABLES
  );

  protected static final TokenSet VARIABLES_AND_DESTRUCTURING_CONTAINERS = TokenSet.orSet(
    TOP_LEVEL_DECLARATIONS,
    JSElementTypes.DESTRUCTURING_CONTAINERS,
    JSElementTypesImpl.DESTRUCTURING_PROPERTIES,
    TokenSet.create(JSElementTypes.DESTRUCTURING_ARRAY_REST)
  );

  public JSVarStatementBase(final ASTNode node) {
    super(node);
  }

  public JSVarStatementBase(final JSVarStatementStub node, final IElementType type) {
    super(node, type);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSVarStatement(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor,
                                     @NotNull ResolveState state,
                                     PsiElement lastParent,
                                     @NotNull PsiElement place) {
    // The direct branch covers lookups from inside the statement and unnamed or generic
    // processors; only a named JSResolveProcessorEx arriving from outside takes the scope-wide
    // path.
    if (shouldDirectProcessVariables(processor, lastParent)) { // all variables in the scope
      return processVariables(processor, state, lastParent, place);
    } else { // usages of the local var search
      return JSResolveUtil.processDeclarationsInScope(this, processor, state, null, place);
    }
  }

  protected boolean shouldDirectProcessVariables(@NotNull PsiScopeProcessor processor, PsiElement lastParent) {
    // lastParent is the child holding the place being resolved, so a non-null value means the
    // lookup starts inside this statement.
    return lastParent != null || !(processor instanceof JSResolveProcessorEx) || ((JSResolveProcessorEx)processor).getName() == null;
  }

  private boolean processVariables(@NotNull PsiScopeProcessor processor,
                                   @NotNull ResolveState state,
                                   PsiElement lastParent,
                                   @NotNull PsiElement place) {
    // Variables are offered in order and the loop stops at the one holding the place: in var a =
    // 1, b = a, resolving a inside b's initializer offers a, then reaches b and stops. A false
    // result means the processor is done and ends the walk.
    for (JSVariable var : getVariables()) {
      if (lastParent == var) {
        break;
      }
      if (!var.processDeclarations(processor, state, lastParent, place)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public void clearCaches() {
    super.clearCaches();
    // Each declared variable's caches are cleared too, with every variable cast to
    // JSVariableBaseImpl.
    for (JSVariable v : getVariables()) {
      ((JSVariableBaseImpl)v).clearCaches();
    }
  }

  @Override
  @Nullable
  public JSAttributeList getAttributeList() {
    return JSUtils.getAttributeList(this);
  }

  @Override
  public VarKeyword getVarKeyword() {
    return null;
  }

  /**
   * Returns true when the parent is a variable statement and the removal was done here, false so
   * that the caller handles any other parent. A lone declarator takes the whole statement with it,
   * so no empty statement is left; otherwise the declarator is removed along with its comma, so
   * deleting b from var a, b leaves var a.
   */
  public static boolean handleChildDeletion(@NotNull JSInitializerOwner variableOrDestructuringElement) {
    final PsiElement parent = variableOrDestructuringElement.getParent();
    if (parent instanceof JSVarStatement) {
      if (((JSVarStatement)parent).getDeclarations().length == 1) {
        parent.delete();
      }
      else {
        JSChangeUtil.removeRangeWithRemovalOfCommas(variableOrDestructuringElement, ((JSVarStatement)parent).getDeclarations());
      }
      return true;
    }
    return false;
  }
}
