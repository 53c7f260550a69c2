/*
 * Hides errors and warnings in injected files that are assembled from several host fragments, such
 * as interpolated strings, when the problem is not inside a single fragment. At injection time,
 * register marks the injected file with a sentinel list. On the first query, getAcceptedRanges
 * replaces the sentinel with the file's editable fragment ranges and caches them on the file. Both
 * filter callbacks binary-search for the fragment starting at or before the problem and keep the
 * problem only if it lies inside that fragment, or if no fragment precedes it.
 */
package com.intellij.lang.javascript.injections;

import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.codeInsight.daemon.impl.HighlightInfoFilter;
import com.intellij.codeInsight.highlighting.HighlightErrorFilter;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.lang.injection.MultiHostRegistrar;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StringInterpolationErrorFilter extends HighlightErrorFilter implements HighlightInfoFilter {
  private static final Key<List<TextRange>> STRING_FRAGMENTS_KEY = new Key<>("STRING_FRAGMENTS_KEY");
  private static final Comparator<TextRange> RANGE_START_COMPARATOR = Comparator.comparingInt(TextRange::getStartOffset);
  /**
   * This sentinel is recognised by identity, so no computed fragment list is mistaken for it, and
   * it is never filled.
   */
  private static final List<TextRange> UNINITIALIZED_VALUE = new ArrayList<>();

  public static void register(@NotNull List<? extends JSInjectionPlaceInfo> places, @NotNull MultiHostRegistrar registrar) {
    // With zero or one place, the file is not marked, so the filters pass everything for it.
    if (places.size() <= 1) return;
    register(registrar);
  }

  public static void register(@NotNull MultiHostRegistrar registrar) {
    registrar.putInjectedFileUserData(STRING_FRAGMENTS_KEY, UNINITIALIZED_VALUE);
  }

  @Override
  public boolean shouldHighlightErrorElement(@NotNull PsiErrorElement element) {
    List<TextRange> acceptedRanges = getAcceptedRanges(element.getContainingFile());
    if (acceptedRanges == null) return true;
    TextRange stringRange = findRange(element.getTextRange(), acceptedRanges);
    // contains accepts shared boundaries, so an error element exactly covering a fragment is still
    // shown.
    return stringRange == null || stringRange.contains(element.getTextRange());
  }

  @Override
  public boolean accept(@NotNull HighlightInfo highlightInfo, @Nullable PsiFile psiFile) {
    List<TextRange> acceptedRanges = getAcceptedRanges(psiFile);
    if (acceptedRanges == null) return true;
    // Severities other than warning, weak warning and error, such as information, are never
    // filtered.
    if (highlightInfo.getSeverity() != HighlightSeverity.WARNING &&
        highlightInfo.getSeverity() != HighlightSeverity.WEAK_WARNING &&
        highlightInfo.getSeverity() != HighlightSeverity.ERROR) {
      return true;
    }
    TextRange highlightRange = TextRange.create(highlightInfo);
    TextRange stringRange = findRange(highlightRange, acceptedRanges);
    // Unlike error elements, a highlight must lie strictly inside its fragment. For a fragment
    // [10,20), a highlight [10,15) is hidden, while an error element [10,15) is shown.
    return stringRange == null || (highlightInfo.startOffset > stringRange.getStartOffset() && highlightInfo.endOffset < stringRange.getEndOffset());
  }

  private static List<TextRange> getAcceptedRanges(@Nullable PsiFile file) {
    if (file == null) return null;
    List<TextRange> fragments = file.getUserData(STRING_FRAGMENTS_KEY);
    if (fragments == null) return null;

    if (fragments == UNINITIALIZED_VALUE) {
      // The result is cached on the file, so later calls skip this computation. findRange's binary
      // search expects these ranges to be ordered by start offset.
      fragments = InjectedLanguageManager.getInstance(file.getProject()).intersectWithAllEditableFragments(file, file.getTextRange());
      file.putUserData(STRING_FRAGMENTS_KEY, fragments);
    }

    return fragments;
  }

  @Nullable
  private static TextRange findRange(@NotNull TextRange range, @NotNull List<TextRange> list) {
    // The comparator looks only at start offsets. For fragments starting at 0, 10 and 20, a range
    // starting at 15 gives -3, and -(-3)-2 = 1 selects the fragment starting at 10. An empty list
    // yields -1 and thus null.
    int index = Collections.binarySearch(list, range, RANGE_START_COMPARATOR);
    if (index == -1) return null; // element before first range
    return list.get(index < 0 ? -index - 2 : index);
  }
}
