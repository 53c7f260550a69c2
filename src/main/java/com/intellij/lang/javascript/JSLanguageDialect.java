/*
 * Models a JavaScript-family language whose capabilities all come from the DialectOptionHolder
 * passed to the constructor. The isECMA4, isECMA6 and isTypeScript flags are copied from the
 * holder once. isJavaScript, hasFeature and isAtLeast ask the holder on every call.
 */
package com.intellij.lang.javascript;

import com.intellij.lang.Language;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A language of the JavaScript family; what it allows is described by its option holder.
 */
public abstract class JSLanguageDialect extends Language {
  private final DialectOptionHolder myOptionHolder;
  public final boolean isECMA4;
  public final boolean isECMA6;
  public final boolean isTypeScript;

  /**
   * A dialect built on plain JavaScript.
   */
  protected JSLanguageDialect(@NonNls @NotNull String id, @NotNull DialectOptionHolder optionHolder) {
    // Chains to the full constructor with JavascriptLanguage.INSTANCE as the base language and an
    // empty mime type array.
    this(id, optionHolder, JavascriptLanguage.INSTANCE);
  }

  protected JSLanguageDialect(@NonNls @NotNull String id,
                              @NotNull DialectOptionHolder optionHolder,
                              @Nullable Language baseLanguage,
                              @NonNls String @NotNull ... mimeTypes) {
    super(baseLanguage, id, mimeTypes);
    myOptionHolder = optionHolder;
    isECMA4 = optionHolder.isECMA4;
    isECMA6 = optionHolder.isECMA6;
    isTypeScript = optionHolder.isTypeScript;
  }

  public boolean isJavaScript() {
    return myOptionHolder.isJavaScript();
  }

  public boolean hasFeature(@NotNull JSLanguageFeature feature) {
    return myOptionHolder.hasFeature(feature);
  }

  public final @NotNull DialectOptionHolder getOptionHolder() {
    return myOptionHolder;
  }

  /**
   * True when this dialect allows everything the other one does.
   */
  public boolean isAtLeast(@NotNull JSLanguageDialect other) {
    // The identity check answers true for the same dialect without asking the holder. Otherwise
    // the two option holders decide whether this dialect includes the other.
    return other == this || myOptionHolder.includes(other.getOptionHolder());
  }
}
