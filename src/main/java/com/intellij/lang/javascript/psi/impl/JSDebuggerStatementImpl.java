/*
 * Adds nothing to the statement base, so this class alone tells code it is this statement.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.psi.tree.IElementType;

/**
 * The `debugger;` statement.
 */
public final class JSDebuggerStatementImpl extends JSStatementImpl {
  public JSDebuggerStatementImpl(IElementType elementType) {
    super(elementType);
  }
}
