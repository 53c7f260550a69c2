/*
 * Gives the quote string and the type separator used to present JavaScript symbols. It looks up a
 * project-level service, and falls back to the built-in DEFAULT when there is no project, the
 * element is invalid, or no service is registered.
 */
package com.intellij.lang.javascript.settings;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSSymbolPresentationProvider {
  /**
   * A null or invalid element goes through the null-project path, which returns DEFAULT; validity
   * is checked before getProject is called.
   */
  static @NotNull JSSymbolPresentationProvider getProvider(final @Nullable PsiElement element) {
    final JSSymbolPresentationProvider provider;

    if (element == null || !element.isValid()) {
      provider = getProvider((Project) null);
    }
    else {
      provider = getProvider(element.getProject());
    }

    return provider;
  }

  static @NotNull JSSymbolPresentationProvider getProvider(@Nullable Project project) {
    if (project == null) return DEFAULT;
    final JSSymbolPresentationProvider service = project.getService(JSSymbolPresentationProvider.class);
    // A project that registers no implementation of this service also gets DEFAULT, so the result
    // is never null.
    return service == null ? DEFAULT : service;
  }

  @NotNull String getQuote(@Nullable PsiElement element);

  @NotNull String getTypeSeparator(@Nullable PsiElement element);

  /**
   * Ignores the element and always returns a double quote and a colon plus a space, as in name:
   * type.
   */
  JSSymbolPresentationProvider DEFAULT = new JSSymbolPresentationProvider() {
    @Override
    public @NotNull String getQuote(@Nullable PsiElement element) {
      return "\"";
    }

    @Override
    public @NotNull String getTypeSeparator(@Nullable PsiElement element) {
      return ": ";
    }
  };

  /**
   * Resolves the provider from the element and then asks it for the quote for that same element.
   */
  static String getDefaultQuote(@Nullable PsiElement element) {
    final JSSymbolPresentationProvider provider = getProvider(element);
    return provider.getQuote(element);
  }

  static String getDefaultTypeSeparator(@Nullable PsiElement element) {
    final JSSymbolPresentationProvider provider = getProvider(element);
    return provider.getTypeSeparator(element);
  }
}
