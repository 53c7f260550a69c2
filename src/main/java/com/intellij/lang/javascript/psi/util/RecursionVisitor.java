/*
 * Walks the body of a function to decide whether it calls itself. A call counts when its callee
 * reference has the function's name, resolves to that same function, and is either unqualified or
 * qualified by this. For getters and setters, a plain reference that is neither a call's callee
 * nor the qualifier of another reference is checked the same way. Once a match is found, the flag
 * cuts off further descent, and the caller reads the result through isRecursive after the walk;
 * the flag is never reset.
 */
package com.intellij.lang.javascript.psi.util;

import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSRecursiveWalkingElementVisitor;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public final class RecursionVisitor extends JSRecursiveWalkingElementVisitor {
  private boolean recursive = false;
  private final JSFunction function;
  private final String functionName;
  /**
   * True for getters and setters, whose bare references are checked in visitJSReferenceExpression.
   */
  private final boolean accessMethod;

  public RecursionVisitor(@NotNull JSFunction function) {
    this.function = function;

    functionName = function.getName();
    accessMethod = JSPsiImplUtils.isGetterOrSetter(function);
  }

  @Override
  public void visitElement(@NotNull PsiElement element) {
    // Once recursion is found, nothing below this element is visited.
    if (!recursive) {
      super.visitElement(element);
    }
  }

  @Override
  public void visitJSCallExpression(@NotNull JSCallExpression call) {
    if (recursive) return;
    // Calling super first visits the arguments and the callee's subtree before this call itself is
    // checked.
    super.visitJSCallExpression(call);

    final JSExpression methodExpr = call.getMethodExpression();
    if (!(methodExpr instanceof JSReferenceExpression)) return;

    processRefExpr((JSReferenceExpression)methodExpr);
  }

  private void processRefExpr(JSReferenceExpression methodExpression) {
    final String calledFunctionName = methodExpression.getReferencedName();
    if (calledFunctionName == null) return;
    // The name comparison filters out most calls before the more costly resolve.
    if (!calledFunctionName.equals(functionName)) return;

    final PsiElement element = methodExpression.resolve();
    if (!function.equals(element)) return;

    final JSExpression qualifier = methodExpression.getQualifier();
    // A call qualified by any other object, such as obj.f(), is not counted even if it resolves to
    // the same function.
    if (qualifier == null || qualifier instanceof JSThisExpression) {
      recursive = true;
    }
  }

  @Override
  public void visitJSReferenceExpression(@NotNull JSReferenceExpression node) {
    if (recursive) {
      return;
    }
    // The qualifier is walked for every function, so a call such as f().x is found.
    super.visitJSReferenceExpression(node);
    if (accessMethod) {
      PsiElement parent = node.getParent();
      // A callee is already checked in visitJSCallExpression, and a reference whose parent is
      // another reference is its qualifier, so both are skipped here.
      if (parent instanceof JSCallExpression || parent instanceof JSReferenceExpression) {
        return;
      }
      processRefExpr(node);
    }
  }

  public boolean isRecursive() {
    return recursive;
  }
}
