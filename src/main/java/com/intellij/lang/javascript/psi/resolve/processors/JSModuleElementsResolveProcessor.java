package com.intellij.lang.javascript.psi.resolve.processors;

import com.intellij.lang.ecmascript6.resolve.JSModuleElementsProcessor;
import com.intellij.lang.javascript.psi.resolve.JSResolveProcessorBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;

import org.jetbrains.annotations.NotNull;

/**
 * Lets any declaration processor take the elements of modules: what the modules export is handed to it as is.
 */
public final class JSModuleElementsResolveProcessor extends JSResolveProcessorBase implements JSModuleElementsProcessor {
  private final @NotNull PsiScopeProcessor myDelegate;

  public JSModuleElementsResolveProcessor(@NotNull PsiScopeProcessor delegate) {
    // Every element goes straight to the delegate with its state unchanged. The delegate's answer
    // decides whether processing goes on.
    super(delegate);
    myDelegate = delegate;
  }

  @Override
  public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
    return myDelegate.execute(element, state);
  }
}
