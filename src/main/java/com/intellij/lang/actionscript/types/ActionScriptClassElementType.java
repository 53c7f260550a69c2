/*
 * Element type named ACTIONSCRIPT_CLASS whose construct turns each parsed node into an
 * ActionScriptClassImpl. ActionScriptElementTypes creates the instance it exposes, and the rest of
 * the behaviour comes from JSClassElementTypeBase.
 */
package com.intellij.lang.actionscript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.actionscript.psi.impl.ActionScriptClassImpl;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.types.JSClassElementTypeBase;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public final class ActionScriptClassElementType extends JSClassElementTypeBase<JSClass> {
  public ActionScriptClassElementType() {
    super("ACTIONSCRIPT_CLASS");
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new ActionScriptClassImpl(node);
  }
}
