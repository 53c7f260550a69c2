// Stand-in for the host platform: the hook ("controlFlowProvider") through which a language gives the control flow around an element.
package com.intellij.codeInsight.controlflow;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ControlFlowProvider {
  ExtensionPointName<ControlFlowProvider> EP_NAME = ExtensionPointName.create("com.intellij.controlFlowProvider");

  /** The control flow of the innermost scope that holds the element; null when the language has none there. */
  @Nullable ControlFlow getControlFlow(@NotNull PsiElement element);
}
