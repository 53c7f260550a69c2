package com.intellij.lang.javascript.formatter;

import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;

/**
 * Runs a JavaScript post-format pass on an element or a range of a file when they are JavaScript code; other code
 * is left as it is.
 */
public final class PostFormatProcessorUtil {
  private PostFormatProcessorUtil() {
  }

  public static @NotNull PsiElement processElement(@NotNull PsiElement source,
                                                   @NotNull BiFunction<? super PsiElement, ? super TextRange, TextRange> processor) {
    // An element that is no longer valid or is not JavaScript comes back untouched; the range the
    // processor returns is not used here.
    if (source.isValid() && isJavaScript(source)) {
      processor.apply(source, source.getTextRange());
    }
    return source;
  }

  public static @NotNull TextRange processText(@NotNull PsiFile source, @NotNull TextRange rangeToReformat,
                                               @NotNull BiFunction<? super PsiElement, ? super TextRange, TextRange> processor) {
    // Outside JavaScript the requested range comes back as it is, so the caller goes on with the
    // range it asked for.
    if (!source.isValid() || !isJavaScript(source)) return rangeToReformat;
    return processor.apply(source, rangeToReformat);
  }

  private static boolean isJavaScript(@NotNull PsiElement element) {
    // isKindOf also accepts languages derived from JavaScript, so its dialects are processed too.
    return element.getLanguage().isKindOf(JavascriptLanguage.INSTANCE);
  }
}
