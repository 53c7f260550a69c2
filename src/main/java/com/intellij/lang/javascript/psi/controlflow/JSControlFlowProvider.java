package com.intellij.lang.javascript.psi.controlflow;

import com.intellij.codeInsight.controlflow.ControlFlow;
import com.intellij.codeInsight.controlflow.ControlFlowProvider;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.psi.JSControlFlowScope;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives the host the control flow that the dialect builds for the innermost flow scope around an element.
 */
public final class JSControlFlowProvider implements ControlFlowProvider {
  @Override
  public @Nullable ControlFlow getControlFlow(@NotNull PsiElement element) {
    // Non-strict lookup: the element itself counts when it is a flow scope, and the walk follows
    // contexts rather than only physical parents.
    JSControlFlowScope scope = PsiTreeUtil.getContextOfType(element, JSControlFlowScope.class, false);
    // No enclosing scope means no flow; the dialect handler of the scope builds the flow.
    return scope != null ? JSDialectSpecificHandlersFactory.forElement(scope).getControlFlow(scope) : null;
  }
}
