package com.intellij.lang.javascript.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds PSI from text for the language of a context element, so that languages built on
 * JavaScript parse the text their own way.
 */
public final class JSInheritedLanguagesHelper {
  /**
   * One provider shared by every context.
   */
  private static final ConfigurableProvider DEFAULT_PROVIDER = new ConfigurableProvider();

  private JSInheritedLanguagesHelper() {
  }

  /**
   * The context is not used: every caller gets the same default provider.
   */
  public static @NotNull ConfigurableProvider getConfigurableProvider(@NotNull PsiElement context) {
    return DEFAULT_PROVIDER;
  }

  public static class ConfigurableProvider {
    /**
     * Parses the text as an expression in the language and dialect of the context.
     */
    public @Nullable PsiElement createExpressionFromText(@NotNull String text, @NotNull PsiElement context) {
      ASTNode node = JSChangeUtil.createExpressionWithContext(text, context);
      // A null node comes back as null, so callers must check the result.
      return node != null ? node.getPsi() : null;
    }

    /**
     * A parameter or variable built the language's own way, or null to let the caller build it.
     */
    public @Nullable PsiElement createParameterOrVariableItem(@NotNull String destruct, @NotNull PsiElement context) {
      // The default builds nothing; returning null leaves the building to the caller.
      return null;
    }
  }
}
