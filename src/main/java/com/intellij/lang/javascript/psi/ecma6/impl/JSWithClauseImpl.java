/*
 * PSI element for a with clause that only adds visitor dispatch on top of JSElementImpl.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.ecma6.JSWithClause;
import com.intellij.lang.javascript.psi.impl.JSElementImpl;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * Implementation of {@link JSWithClause}
 */
public final class JSWithClauseImpl extends JSElementImpl implements JSWithClause {
  public JSWithClauseImpl(IElementType elementType) {
    super(elementType);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // JavaScript visitors get the specific visitWithClause callback, while any other visitor falls
    // back to the generic handling in the superclass.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitWithClause(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
