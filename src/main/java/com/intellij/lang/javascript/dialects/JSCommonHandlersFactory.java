/*
 * Picks the handlers factory for a PSI element or a language from the
 * JavaScript.commonHandlersFactory language extension, and falls back to one shared default
 * instance. The element path detects the element's dialect and then uses the language path. Both
 * return a non-null factory. The default reports the base JSCodeStyleSettings class.
 */
package com.intellij.lang.javascript.dialects;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageExtension;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSCommonHandlersFactory {
  public static final LanguageExtension<JSCommonHandlersFactory> EP_NAME = new LanguageExtension<>("JavaScript.commonHandlersFactory");
  private static final JSCommonHandlersFactory DEFAULT_INSTANCE = new JSCommonHandlersFactory();

  @NotNull
  public static JSCommonHandlersFactory forElement(@Nullable final PsiElement element) {
    // A null element gives a null dialect, which forLanguage maps to the default instance.
    Language dialect = element != null ? DialectDetector.languageOfElement(element):null;
    return forLanguage(dialect);
  }

  @NotNull
  public static JSCommonHandlersFactory forLanguage(@Nullable final Language dialect) {
    // With a null dialect, or no extension registered for it, the result is null and the default
    // is used instead.
    JSCommonHandlersFactory handlersFactory = dialect != null? EP_NAME.forLanguage(dialect):null;
    if (handlersFactory == null) handlersFactory = DEFAULT_INSTANCE;

    return handlersFactory;
  }

  @NotNull
  public Class<? extends JSCodeStyleSettings> getCodeStyleSettingsClass() {
    return JSCodeStyleSettings.class;
  }
}
