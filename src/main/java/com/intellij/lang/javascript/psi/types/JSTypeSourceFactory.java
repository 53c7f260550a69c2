/*
 * Builds JSTypeSource instances, deriving the language from the dialect of the element's language.
 * Dialects flagged ECMA4 map to AS, TypeScript dialects map to TS, and everything else maps to JS,
 * including a null element or a language that is not a JS dialect. empty() hands back the shared
 * element-less constants instead of allocating.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.Language;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSTypeSourceFactory {

  public static @NotNull JSTypeSource createTypeSource(@NotNull PsiElement scope) {
    // The single-argument form always produces a strict source.
    return createTypeSource(scope, true);
  }

  public static @NotNull JSTypeSource createTypeSource(@Nullable PsiElement scope, boolean isStrict) {
    return new JSTypeSource(scope, getSourceLanguage(scope), isStrict);
  }

  public static @NotNull JSTypeSource copyTypeSource(@NotNull JSTypeSource source, boolean isStrict) {
    // Keeps the original element and language and changes only strictness.
    return source.copyWithStrict(isStrict);
  }

  /**
   * Copies type from source (by using language and isStrict) but uses sourceElement as a valid source element instead of source
   */
  public static @NotNull JSTypeSource copyTypeSource(@NotNull JSTypeSource source, @NotNull PsiElement sourceElement) {
    return new JSTypeSource(sourceElement, source.getLanguage(), source.isStrict());
  }

  public static @NotNull JSTypeSource.SourceLanguage getSourceLanguage(@Nullable PsiElement element) {
    Language lang = element != null ? DialectDetector.languageOfElement(element) : null;
    // Languages that are not a JSLanguageDialect fall back to JS.
    return lang instanceof JSLanguageDialect ? ofDialectOptionsHolder(((JSLanguageDialect)lang).getOptionHolder())
                                             : JSTypeSource.SourceLanguage.JS;
  }

  private static @NotNull JSTypeSource.SourceLanguage ofDialectOptionsHolder(@NotNull DialectOptionHolder dialect) {
    // ECMA4 is tested first, so a dialect that has both flags maps to AS.
    if (dialect.isECMA4) {
      return JSTypeSource.SourceLanguage.AS;
    }
    else if (dialect.isTypeScript) {
      return JSTypeSource.SourceLanguage.TS;
    }
    return JSTypeSource.SourceLanguage.JS;
  }

  public static @NotNull JSTypeSource empty(@NotNull JSTypeSource.SourceLanguage language, boolean isStrict) {
    // There is only one AS constant, so for AS the strict argument has no effect and the
    // non-strict EMPTY_AS comes back.
    if (language == JSTypeSource.SourceLanguage.AS) {
      return JSTypeSource.EMPTY_AS;
    }
    if (language == JSTypeSource.SourceLanguage.TS) {
      return isStrict ? JSTypeSource.EMPTY_TS_EXPLICITLY_DECLARED : JSTypeSource.EMPTY_TS;
    }
    // Plain JS, and any other language value, picks the strict or non-strict JS constant.
    return isStrict ? JSTypeSource.EXPLICITLY_DECLARED : JSTypeSource.EMPTY;
  }
}
