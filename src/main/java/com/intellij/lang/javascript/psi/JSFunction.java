/*
 * Functions combine function item, qualified naming, attributes, execution and control flow scope,
 * docs, type ownership and bound names, and report their kind, parameters, body and flags such as
 * constructor, async, generator and arrow.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSFunction extends JSFunctionItem, JSQualifiedNamedElement, JSAttributeListOwner, JSExecutionScope, JSControlFlowScope, JSDocOwner, JSTypeOwner, JSBoundNameOwner {
  JSFunction[] EMPTY_ARRAY = new JSFunction[0];

  /**
   * Kind of function: plain, getter, setter or decorator.
   */
  enum FunctionKind {
    SIMPLE, GETTER, SETTER, DECORATOR
  }

  @NotNull FunctionKind getKind();

  @Nullable JSParameterList getParameterList();

  /**
   * Narrows the inherited parameter variables to JSParameter, never returning null.
   */
  @Override
  JSParameter @NotNull [] getParameterVariables();

  @Nullable JSBlockStatement getBlock();

  boolean isConstructor();

  boolean isAsync();

  boolean isGenerator();

  boolean isArrowFunction();
}
