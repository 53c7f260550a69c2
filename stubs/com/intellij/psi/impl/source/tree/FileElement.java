// Stand-in for the host platform: the root node of a file's syntax tree, whose PSI is the file.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileElement extends LazyParseableElement {
  private PsiFile myFile;

  public FileElement(@NotNull IElementType type, @Nullable CharSequence text) {
    super(type, text);
  }

  public void setPsi(@NotNull PsiFile file) {
    myFile = file;
  }

  @Override
  public PsiElement getPsi() {
    return myFile;
  }

  @Override
  public @Nullable PsiFile getContainingFile() {
    return myFile;
  }

  @Override
  public @NotNull Object clone() {
    FileElement clone = (FileElement)super.clone();
    clone.myFile = null;
    return clone;
  }
}
