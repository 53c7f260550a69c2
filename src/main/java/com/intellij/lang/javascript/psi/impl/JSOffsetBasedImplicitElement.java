package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSImplicitElementProvider;
import com.intellij.lang.javascript.psi.stubs.impl.JSImplicitElementImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

/**
 * An implicit element read from the index, which knows its provider only by the offset where the
 * provider starts in the file; the provider is looked up when first needed.
 */
public final class JSOffsetBasedImplicitElement extends JSImplicitElementImpl {
  private final @NotNull PsiFile myFile;
  private final int myOffset;
  private PsiElement myFoundProvider;

  public JSOffsetBasedImplicitElement(@NotNull Builder builder, @NotNull PsiFile file, int offset) {
    super(builder);
    myFile = file;
    myOffset = offset;
  }

  public int getOffset() {
    return myOffset;
  }

  @Override
  public PsiElement getParent() {
    // A provider set at construction is used as is, with no offset lookup.
    if (myProvider != null) return myProvider;
    PsiElement provider = myFoundProvider;
    // The cached provider is searched for again once it is no longer valid, as after a reparse.
    if (provider == null || !provider.isValid()) {
      // the innermost provider that starts at the offset
      PsiElement candidate = PsiTreeUtil.getParentOfType(myFile.findElementAt(myOffset), JSImplicitElementProvider.class, false);
      // Enclosing providers that merely contain the offset are skipped outward until one starts
      // exactly at it.
      while (candidate != null && candidate.getTextRange().getStartOffset() != myOffset) {
        candidate = PsiTreeUtil.getParentOfType(candidate, JSImplicitElementProvider.class, true);
      }
      // With no match the file itself stands as the parent, so this branch never yields null.
      provider = myFoundProvider = candidate != null ? candidate : myFile;
    }
    return provider;
  }

  @Override
  public PsiFile getContainingFile() {
    return myFile;
  }
}
