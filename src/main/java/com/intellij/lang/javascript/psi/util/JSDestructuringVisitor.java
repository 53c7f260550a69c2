/*
 * An abstract visitor that descends through var statements, parameter lists and destructuring
 * patterns, so subclasses receive each declared variable and parameter in visitJSVariable and
 * visitJSParameter. Objects visit each property's destructuring element, arrays visit each element
 * and then the rest variable and nested rest pattern, and destructuring elements visit their
 * target pattern. The container visits are final, so subclasses can't cut the descent there; they
 * only decide what to do at the leaves.
 */
package com.intellij.lang.javascript.psi.util;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.psi.JSDestructuringArray;
import com.intellij.lang.javascript.psi.JSDestructuringArrayRestElement;
import com.intellij.lang.javascript.psi.JSDestructuringElement;
import com.intellij.lang.javascript.psi.JSDestructuringObject;
import com.intellij.lang.javascript.psi.JSDestructuringProperty;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;

public abstract class JSDestructuringVisitor extends JSElementVisitor {

  /**
   * Child types taken from stub-based nodes: variables, destructuring elements, containers and
   * array rest, so initializers and other children are skipped on that path.
   */
  public static final TokenSet VAR_AND_CONTAINERS =
    TokenSet.orSet(JSExtendedLanguagesTokenSetProvider.VARIABLES,
                   JSExtendedLanguagesTokenSetProvider.DESTRUCTURING_ELEMENTS,
                   JSElementTypes.DESTRUCTURING_CONTAINERS,
                   TokenSet.create(JSElementTypes.DESTRUCTURING_ARRAY_REST));

  @Override
  public final void visitJSDestructuringObject(@NotNull JSDestructuringObject node) {
    JSDestructuringProperty[] properties = node.getProperties();
    for (JSDestructuringProperty property : properties) {
      JSElement element = property.getDestructuringElement();
      if (element != null) {
        element.accept(this);
      }
    }
  }

  @Override
  public final void visitJSDestructuringArray(@NotNull JSDestructuringArray node) {
    JSInitializerOwner[] elements = node.getElements();
    for (JSInitializerOwner element : elements) {
      if (element != null) {
        element.accept(this);
      }
    }
    final JSDestructuringArrayRestElement rest = node.getRestElement();
    if (rest != null) {
      if (rest.getVariable() != null) {
        rest.getVariable().accept(this);
      }
      if (rest.getPattern() != null) {
        rest.getPattern().accept(this);
      }
    }
  }

  @Override
  public final void visitJSParameterList(@NotNull JSParameterList node) {
    acceptChildren(node);
  }

  @Override
  public final void visitJSVarStatement(@NotNull JSVarStatement node) {
    acceptChildren(node);
  }

  /**
   * Stub-based nodes supply only VAR_AND_CONTAINERS children, read from the stub or the PSI; any
   * other node visits every PSI child, so initializers there also get accept calls.
   */
  private void acceptChildren(JSElement node) {
    if (node instanceof StubBasedPsiElementBase) {
      PsiElement[] children = ((StubBasedPsiElementBase<?>)node).getStubOrPsiChildren(VAR_AND_CONTAINERS, PsiElement.ARRAY_FACTORY);
      for (PsiElement child : children) {
        child.accept(this);
      }
    }
    else {
      PsiElement[] children = node.getChildren();
      for (PsiElement child : children) {
        if (child != null) {
          child.accept(this);
        }
      }
    }
  }

  @Override
  public abstract void visitJSParameter(@NotNull JSParameter parameter);

  @Override
  public abstract void visitJSVariable(@NotNull JSVariable variable);

  /**
   * Not final, unlike the container visits; an override that doesn't visit the target stops
   * descent into the nested pattern.
   */
  @Override
  public void visitJSDestructuringElement(@NotNull JSDestructuringElement destructuringElement) {
    final JSElement target = destructuringElement.getTarget();
    if (target != null) {
      target.accept(this);
    }
  }
}
