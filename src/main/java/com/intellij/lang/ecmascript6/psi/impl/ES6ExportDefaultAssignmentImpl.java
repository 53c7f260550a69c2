/*
 * Implements `export default` statements on a stubbed statement base. The exported expression and
 * the named declaration are each found as the first matching direct child, and the initializer
 * reference comes from ES6PsiUtil. getStubSafeElement ties these together by preferring the
 * expression and falling back to the named element.
 */
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.impl.JSStubbedStatementImpl;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * `export default value`, where the value is an expression or a function or class declaration.
 */
public class ES6ExportDefaultAssignmentImpl extends JSStubbedStatementImpl<JSStubElement<ES6ExportDefaultAssignment>> implements ES6ExportDefaultAssignment {
  public ES6ExportDefaultAssignmentImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Only a JSElementVisitor has visitES6ExportDefaultAssignment; any other visitor falls back to
    // visitElement.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitES6ExportDefaultAssignment(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  @Override
  public @Nullable JSExpression getExpression() {
    // First direct child that is a JSExpression, or null; a function or class declaration is
    // returned here only if it is also a JSExpression.
    return findChildByClass(JSExpression.class);
  }

  @Override
  public @Nullable String getInitializerReference() {
    // Computed by ES6PsiUtil from this statement; the result is nullable.
    return ES6PsiUtil.getInitializerReference(this);
  }

  /**
   * The exported expression or declaration.
   */
  @Override
  public @Nullable JSElement getStubSafeElement() {
    // The expression takes precedence, so a child that is both a JSExpression and a JSNamedElement
    // comes back through getExpression; the result is null only when neither kind of direct child
    // exists.
    JSExpression expression = getExpression();
    return expression != null ? expression : getNamedElement();
  }

  /**
   * The exported declaration when it is a named one, as a function or a class.
   */
  @Override
  public @Nullable JSNamedElement getNamedElement() {
    // First direct JSNamedElement child, or null when there is none, as for an exported value that
    // is not a named element.
    return findChildByClass(JSNamedElement.class);
  }
}
