/*
 * Builds JSRecordType.MemberSource values backed by a small record that holds an element list and
 * a kind. One empty Default source is shared by every request that has no elements and the Default
 * kind.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates the sources of record members.
 */
public final class JSRecordMemberSourceFactory {
  /**
   * Shared by every empty Default request, so callers may get the same object repeatedly.
   */
  private static final JSRecordType.MemberSource EMPTY = new MemberSourceImpl(Collections.emptyList(), JSRecordType.MemberSourceKind.Default);

  private JSRecordMemberSourceFactory() {
  }

  public static @NotNull JSRecordType.MemberSource createEmptySource() {
    return EMPTY;
  }

  public static @NotNull JSRecordType.MemberSource createSource(@Nullable PsiElement element) {
    // A null element yields the shared empty source rather than a list holding null.
    return element == null ? EMPTY : new MemberSourceImpl(List.of(element), JSRecordType.MemberSourceKind.Default);
  }

  /**
   * @param distinct whether repeated elements are kept once
   */
  public static @NotNull JSRecordType.MemberSource createSource(@NotNull Collection<? extends PsiElement> elements,
                                                                @NotNull JSRecordType.MemberSourceKind kind,
                                                                boolean distinct) {
    // With distinct, a LinkedHashSet drops repeats and keeps first-seen order, so [a, b, a]
    // becomes [a, b].
    List<PsiElement> list = new ArrayList<>(distinct ? new LinkedHashSet<>(elements) : elements);
    // Nulls are removed after deduplication, so a null never counts as an element.
    list.removeIf(e -> e == null);
    // An empty list with a kind other than Default is still built, so the kind is kept.
    if (list.isEmpty() && kind == JSRecordType.MemberSourceKind.Default) return EMPTY;
    return new MemberSourceImpl(Collections.unmodifiableList(list), kind);
  }

  private record MemberSourceImpl(@NotNull List<PsiElement> elements, @NotNull JSRecordType.MemberSourceKind kind)
    implements JSRecordType.MemberSource {
    @Override
    public @Nullable PsiElement getSingleElement() {
      // Only a source with exactly one element has a single element; zero or several elements give
      // null.
      return elements.size() == 1 ? elements.get(0) : null;
    }

    @Override
    public @NotNull List<PsiElement> getAllSourceElements() {
      return elements;
    }

    @Override
    public @NotNull JSRecordType.MemberSourceKind getSourceKind() {
      return kind;
    }
  }
}
