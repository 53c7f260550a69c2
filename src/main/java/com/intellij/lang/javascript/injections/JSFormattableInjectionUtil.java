/*
 * Marks injected-language regions inside physical JS string templates as reformattable, and checks
 * that mark later. setReformattableInjection stores one Boolean flag under a shared key, both on
 * the context element and, through the registrar, on the injected file.
 * hostContainsFormattableInjection needs both flags: it first checks the host, then enumerates the
 * host's injected files and reads the flag from them. The check therefore only succeeds if
 * setReformattableInjection was called while the injection was being registered.
 */
package com.intellij.lang.javascript.injections;

import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.lang.injection.MultiHostRegistrar;
import com.intellij.lang.javascript.psi.ecma6.JSStringTemplateExpression;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

/**
 * Marks injections whose injected files may be reformatted.
 */
public final class JSFormattableInjectionUtil {
  private static final Key<Boolean> FORMATTABLE_INJECTION_KEY = new Key<>("js.injection.formattable");

  private JSFormattableInjectionUtil() { }

  public static void setReformattableInjection(PsiElement context, MultiHostRegistrar registrar) {
    context.putUserData(FORMATTABLE_INJECTION_KEY, true);
    registrar.putInjectedFileUserData(FORMATTABLE_INJECTION_KEY, true);
  }

  public static boolean isReformattableInjectedPsi(PsiFile psi) {
    // The identity comparison works because autoboxing the literal true stores Boolean.TRUE. A
    // file that was never flagged returns null and so reads as false.
    return psi.getUserData(FORMATTABLE_INJECTION_KEY) == Boolean.TRUE;
  }

  public static boolean isFormattableHost(@NotNull PsiElement host) {
    return host.isPhysical() && host instanceof JSStringTemplateExpression;
  }

  public static boolean hostContainsFormattableInjection(@NotNull PsiElement host) {
    if (!isFormattableHost(host)) {
      return false;
    }

    // This cheap check on the host's own flag rejects unflagged hosts before the injected-language
    // enumeration runs.
    if (host.getUserData(FORMATTABLE_INJECTION_KEY) != Boolean.TRUE) {
      return false;
    }
    final Ref<Boolean> result = Ref.create(null);
    InjectedLanguageManager injectedLanguageManager = InjectedLanguageManager.getInstance(host.getProject());
    // The result is overwritten for each injected file, so the last file enumerated decides the
    // answer.
    injectedLanguageManager.enumerate(host, (injectedPsi, places) -> result.set(isReformattableInjectedPsi(injectedPsi)));

    // If the host has no injected files, result stays null and this yields false.
    return Boolean.TRUE == result.get();
  }
}
