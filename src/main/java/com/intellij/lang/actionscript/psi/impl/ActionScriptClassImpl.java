/*
 * PSI node for an ActionScript class backed by a qualified stub. It adds nothing to
 * ActionScriptClassBase, and ActionScriptClassElementType creates it from each parsed node.
 */
package com.intellij.lang.actionscript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.impl.ActionScriptClassBase;
import com.intellij.lang.javascript.psi.stubs.JSQualifiedStub;

import org.jetbrains.annotations.NotNull;

/**
 * An ActionScript class or interface declaration.
 */
public class ActionScriptClassImpl extends ActionScriptClassBase<JSQualifiedStub<JSClass>> {
  public ActionScriptClassImpl(@NotNull ASTNode node) {
    super(node);
  }
}
