/*
 * Represents `export = expression` as a stubbed statement. accept sends JS visitors to their
 * export-assignment visit, the exported expression is the first expression child, and that same
 * expression serves as the stub-safe element. The initializer reference text comes from the shared
 * ES6 helper.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptExportAssignment;
import com.intellij.lang.javascript.psi.impl.JSStubbedStatementImpl;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * `export = expression`.
 */
public class TypeScriptExportAssignmentImpl extends JSStubbedStatementImpl<JSStubElement<TypeScriptExportAssignment>> implements TypeScriptExportAssignment {
  public TypeScriptExportAssignmentImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitTypeScriptExportAssignment(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  @Override
  public @Nullable JSExpression getExpression() {
    // The first expression child; null in incomplete code such as `export =` with nothing after
    // it.
    return findChildByClass(JSExpression.class);
  }

  @Override
  public @Nullable String getInitializerReference() {
    return ES6PsiUtil.getInitializerReference(this);
  }

  @Override
  public @Nullable JSElement getStubSafeElement() {
    // Returns the same node as getExpression, so it is null whenever that is.
    return getExpression();
  }
}
