package com.intellij.lang.javascript.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The references of a dotted name written as text inside an element, one per name part: "a.b.c"
 * gives references to a, b and c, each resolved in the context of the ones before it.
 */
public class JSReferenceSet {
  private final PsiElement myElement;
  private final boolean mySoft;
  protected PsiReference @NotNull [] myReferences = PsiReference.EMPTY_ARRAY;
  protected String myReferenceText;
  protected int myOffset;

  public JSReferenceSet(@NotNull PsiElement element, boolean soft) {
    myElement = element;
    mySoft = soft;
  }

  public JSReferenceSet(@NotNull PsiElement element, @NotNull String text, int offset, boolean soft) {
    this(element, soft);
    myReferenceText = text;
    myOffset = offset;
    // Only this constructor builds references. The two-argument one leaves the empty array.
    myReferences = reparse(text, offset);
  }

  /**
   * One reference per non-empty dot-separated part of the value; the offset is where the value
   * starts in the element.
   */
  protected PsiReference @NotNull [] reparse(@NotNull String value, int offset) {
    List<PsiReference> refs = new ArrayList<>();
    int start = 0;
    // The `<=` lets the part after the last dot be handled. Empty parts are skipped: "a..b" at
    // offset 1 gives "a" at 1 and "b" at 4, and "" gives no reference.
    while (start <= value.length()) {
      int end = value.indexOf('.', start);
      if (end < 0) end = value.length();
      if (end > start) refs.add(createTextReference(value.substring(start, end), offset + start));
      start = end + 1;
    }
    return refs.toArray(PsiReference.EMPTY_ARRAY);
  }

  /**
   * This is called from the constructor, so an override runs before a subclass's own fields are
   * set.
   */
  protected JSReferenceSetElement createTextReference(String text, int startOffset) {
    return new JSTextReference(this, text, startOffset);
  }

  public PsiReference @NotNull [] getReferences() {
    return myReferences;
  }

  public @NotNull PsiElement getElement() {
    return myElement;
  }

  public boolean isSoft() {
    return mySoft;
  }
}
