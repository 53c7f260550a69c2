package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiFile;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * A JavaScript file or a block of embedded script.
 */
public interface JSFile extends PsiFile, JSElement, JSExecutionScope, JSControlFlowScope, JSModuleStatusOwner {
  @NotNull Map<String, String> getPragmaFlags();
}
