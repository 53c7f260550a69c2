/*
 * Variable element type named ACTIONSCRIPT_VARIABLE whose construct yields an
 * ActionScriptVariableImpl for each node. All its other behaviour is inherited from
 * JSVariableElementType.
 */
package com.intellij.lang.actionscript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.actionscript.psi.impl.ActionScriptVariableImpl;
import com.intellij.lang.javascript.types.JSVariableElementType;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public final class ActionScriptVariableElementType extends JSVariableElementType {
  public ActionScriptVariableElementType() {
    super("ACTIONSCRIPT_VARIABLE");
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new ActionScriptVariableImpl(node);
  }
}
