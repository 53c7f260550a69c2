/*
 * PSI node for an ActionScript variable backed by a variable stub. It adds nothing to
 * JSVariableImpl, and ActionScriptVariableElementType builds it from parsed nodes.
 */
package com.intellij.lang.actionscript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.impl.JSVariableImpl;
import com.intellij.lang.javascript.psi.stubs.JSVariableStub;

import org.jetbrains.annotations.NotNull;

/**
 * A variable or field of ActionScript.
 */
public class ActionScriptVariableImpl extends JSVariableImpl<JSVariableStub<JSVariable>> {
  public ActionScriptVariableImpl(@NotNull ASTNode node) {
    super(node);
  }
}
