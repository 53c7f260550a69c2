// Stand-in for the host platform: counts parses and their time per language.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.lang.PsiBuilder;
import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class ParsingDiagnostics {
  private static final Map<Language, AtomicLong> ourParseTimes = new ConcurrentHashMap<>();

  private ParsingDiagnostics() {
  }

  public static void registerParse(@NotNull PsiBuilder builder, @NotNull Language language, long parsingTimeNs) {
    ourParseTimes.computeIfAbsent(language, l -> new AtomicLong()).addAndGet(parsingTimeNs);
  }
}
