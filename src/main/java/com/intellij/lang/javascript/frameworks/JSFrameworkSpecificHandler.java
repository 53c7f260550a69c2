/*
 * Defines the extension point that lets a framework plugin change how JavaScript code is resolved,
 * typed and highlighted, with implementations looked up per language through EP_NAME. Every method
 * is a default that returns a neutral answer, such as the same element, null, an empty list or
 * false, so an implementation overrides only the hooks it needs.
 */
package com.intellij.lang.javascript.frameworks;

import com.intellij.lang.LanguageExtension;
import com.intellij.lang.javascript.highlighting.JSHighlightDescriptor;
import com.intellij.lang.javascript.psi.JSExpectedTypeKind;
import com.intellij.lang.javascript.psi.JSReferenceItem;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSFrameworkSpecificHandler  {
  /**
   * Implementations are registered under this extension key and fetched per language.
   */
  LanguageExtension<JSFrameworkSpecificHandler> EP_NAME = new LanguageExtension<>("JavaScript.frameworkSpecificHandler");

  @Nullable
  default PsiElement adjustTargetElement(Editor editor, int offset, int flags, @NotNull PsiElement targetElement) {
    return targetElement;
  }

  @Nullable
  default JSType findExpectedType(@NotNull PsiElement element,
                                  @Nullable PsiElement parent,
                                  @NotNull JSExpectedTypeKind expectedTypeKind) {
    // Delegates to the deprecated two-argument overload for every kind except TYPE_CHECKING, which
    // gets null, so a handler that overrides only the old overload keeps working for the other
    // kinds.
    return expectedTypeKind != JSExpectedTypeKind.TYPE_CHECKING ? findExpectedType(element, expectedTypeKind) : null;
  }

  /**
   * @deprecated Use #findExpectedType(PsiElement, PsiElement, JSExpectedTypeKind)
   */
  @Deprecated
  @Nullable
  default JSType findExpectedType(@NotNull PsiElement element, @NotNull JSExpectedTypeKind expectedTypeKind) {
    // Returns null, so a handler that overrides neither overload contributes no expected type.
    return null;
  }

  @NotNull
  default List<JSType> getAdditionalTypes(@NotNull PsiElement context,
                                          @NotNull JSReferenceItem qualifier,
                                          @NotNull JSEvaluateContext evaluateContext) {
    return Collections.emptyList();
  }

  default boolean useMoreAccurateEvaluation(@NotNull PsiElement context) {
    return false;
  }

  default boolean shouldPreserveAlias(@NotNull JSType type) {
    return false;
  }

  @Nullable
  default JSHighlightDescriptor buildHighlightForElement(@NotNull PsiElement resolve, @NotNull PsiElement place) {
    return null;
  }
}
