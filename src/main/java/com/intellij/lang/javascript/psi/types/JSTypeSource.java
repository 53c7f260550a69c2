/*
 * An immutable record of where a type came from: an optional PSI element, a source language and a
 * strict flag. The shared constants cover every element-less combination of language and
 * strictness, except that AS has only a non-strict one. The copy methods build new instances that
 * change only language or only strictness, so existing instances can be shared.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSTypeSource {
  /**
   * None of these constants has a source element. The EXPLICITLY_DECLARED variants are the strict
   * ones.
   */
  public static final JSTypeSource EMPTY = new JSTypeSource(null, SourceLanguage.JS, false);
  public static final JSTypeSource EMPTY_AS = new JSTypeSource(null, SourceLanguage.AS, false);
  public static final JSTypeSource EXPLICITLY_DECLARED = new JSTypeSource(null, SourceLanguage.JS, true);
  public static final JSTypeSource EMPTY_TS = new JSTypeSource(null, SourceLanguage.TS, false);
  public static final JSTypeSource EMPTY_TS_EXPLICITLY_DECLARED = new JSTypeSource(null, SourceLanguage.TS, true);

  public enum SourceLanguage {JS, AS, TS}

  private final PsiElement mySourceElement;
  private final boolean isStrict;
  private final SourceLanguage myLanguage;

  public JSTypeSource(@Nullable PsiElement sourceElement, @NotNull SourceLanguage language, boolean strict) {
    isStrict = strict;
    myLanguage = language;
    mySourceElement = sourceElement;
  }

  /**
   * Returns the file containing the source element, or null if there is no valid source element.
   */
  @Deprecated
  public @Nullable PsiFile getScope() {
    return mySourceElement != null && mySourceElement.isValid() ? mySourceElement.getContainingFile() : null;
  }

  public @Nullable PsiElement getSourceElement() {
    return mySourceElement;
  }

  public boolean isStrict() {
    return isStrict;
  }

  public @Nullable Project getProject() {
    // Null when there is no element. Unlike getScope, this does not check validity.
    return mySourceElement != null ? mySourceElement.getProject() : null;
  }

  public boolean isEcma() {
    // True only for AS, not for JS or TS.
    return myLanguage == SourceLanguage.AS;
  }

  public boolean isTypeScript() {
    return myLanguage == SourceLanguage.TS;
  }

  public boolean isJavaScript() {
    return myLanguage == SourceLanguage.JS;
  }

  public @NotNull SourceLanguage getLanguage() {
    return myLanguage;
  }

  public @NotNull JSTypeSource copyWithNewLanguage(@NotNull SourceLanguage newLanguage) {
    return new JSTypeSource(mySourceElement, newLanguage, isStrict);
  }

  public @NotNull JSTypeSource copyWithStrict(boolean strict) {
    return new JSTypeSource(mySourceElement, myLanguage, strict);
  }
}
