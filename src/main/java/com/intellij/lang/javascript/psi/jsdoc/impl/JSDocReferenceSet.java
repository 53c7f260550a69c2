/*
 * Splits a JSDoc namepath such as "a.b#c" into one JSDocReference per segment, with segments
 * separated by '.', '#' or '~'. Each range is placed at offset plus the segment's position in the
 * text. Only the last segment can become a method reference or receive an "event:" or "module:"
 * prefix. A leading "global#" is stripped and recorded in a flag read through
 * isOnlyDefaultPackage.
 */
package com.intellij.lang.javascript.psi.jsdoc.impl;

import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.psi.impl.JSReferenceSet;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.util.SmartList;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class JSDocReferenceSet extends JSReferenceSet {
  private static final String GLOBAL_PREFIX = "global#";
  private final boolean myAddEventPrefix;
  private final boolean myAddModulePrefix;
  /**
   * Set by reparse when the text began with GLOBAL_PREFIX.
   */
  private boolean myOnlyDefaultPackage;

  public JSDocReferenceSet(@NotNull final PsiElement element, String text, int offset, final boolean soft) {
    this(element, text, offset, soft, false, false);
  }

  public JSDocReferenceSet(@NotNull final PsiElement element, String text, int offset, final boolean soft,
                           boolean addEventPrefix, boolean addModulePrefix) {
    super(element, soft);
    myAddEventPrefix = addEventPrefix;
    myAddModulePrefix = addModulePrefix;
    myReferenceText = text;
    myOffset = offset;
    // reparse reads both prefix flags, so they must be assigned before this call.
    myReferences = reparse(text, offset);
  }

  public boolean isOnlyDefaultPackage() {
    return myOnlyDefaultPackage;
  }

  @Override
  protected PsiReference @NotNull [] reparse(@NotNull String value, int offset) {
    if (value.startsWith(GLOBAL_PREFIX)) {
      value = value.substring(GLOBAL_PREFIX.length());
      // Shifting the offset keeps ranges on the original characters after the prefix is removed.
      offset += GLOBAL_PREFIX.length();
      myOnlyDefaultPackage = true;
    }

    final List<PsiReference> refs = new SmartList<>();
    int i;
    int lastPos = 0;
    int lastLength = -1;
    // i always points at the separator preceding the current name part
    for (i = -1; i < value.length(); ) {
      if (i == -1) {
        // A leading separator is consumed, so "#foo" starts its first segment at index 1 and,
        // since '#' precedes it, yields a method reference.
        if (!value.isEmpty() && StringUtil.containsChar(".#~", value.charAt(0))) {
          i++;
        }
      } else {
        // Any other character where a separator is expected makes the whole text unusable, giving
        // no references at all.
        if (!StringUtil.containsChar(".#~", value.charAt(i))) return PsiReference.EMPTY_ARRAY;
      }

      int nextDotPos = JSDocumentationUtils.findNextNamepathSeparator(value, i + 1);
      if (nextDotPos == -1) break;

      // The previous segment is emitted only once another one follows it, which keeps the last
      // segment for the handling below; empty segments, as in "a..b", are skipped.
      if (lastLength > 0) {
        refs.add(new JSDocReference(this, value.substring(lastPos, lastPos + lastLength), TextRange.from(offset + lastPos, lastLength), false));
      }
      lastPos = i + 1;
      lastLength = nextDotPos - i - 1;
      i = nextDotPos;
    }
    if (lastLength > 0) {
      String s = value.substring(lastPos, lastPos + lastLength);
      int len = 0;
      // For "Foo#bar", lastPos points just past '#', so "bar" becomes a method reference.
      boolean methodRef = lastPos > 0 && value.charAt(lastPos - 1) == '#';
      // The range is taken before any prefix is added, so it covers only the characters present in
      // the source.
      final TextRange range = TextRange.from(offset + lastPos + len, s.length());
      if (myAddEventPrefix && !s.startsWith("event:")) {
        s = "event:" + s;
      }

      if (myAddModulePrefix && !s.startsWith("module:")) {
        s = "module:" + s;
      }

      refs.add(new JSDocReference(this, s, range, methodRef));
    }
    // Text with no non-empty segment produces no references.
    return !refs.isEmpty() ? refs.toArray(PsiReference.EMPTY_ARRAY) : PsiReference.EMPTY_ARRAY;
  }
}
