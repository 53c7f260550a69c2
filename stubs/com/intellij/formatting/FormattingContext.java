// Stand-in for the host platform: what a formatting run is about: the element, the range, the settings, the mode.
package com.intellij.formatting;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import org.jetbrains.annotations.NotNull;

public final class FormattingContext {
  private final PsiElement myElement;
  private final TextRange myRange;
  private final CodeStyleSettings mySettings;
  private final FormattingMode myMode;

  private FormattingContext(PsiElement element, TextRange range, CodeStyleSettings settings, FormattingMode mode) {
    myElement = element;
    myRange = range;
    mySettings = settings;
    myMode = mode;
  }

  public static @NotNull FormattingContext create(@NotNull PsiElement element, @NotNull CodeStyleSettings settings) {
    return new FormattingContext(element, element.getTextRange(), settings, FormattingMode.REFORMAT);
  }

  public static @NotNull FormattingContext create(@NotNull PsiElement element, @NotNull TextRange range,
                                                  @NotNull CodeStyleSettings settings, @NotNull FormattingMode mode) {
    return new FormattingContext(element, range, settings, mode);
  }

  public @NotNull PsiElement getPsiElement() {
    return myElement;
  }

  public @NotNull PsiFile getContainingFile() {
    return myElement instanceof PsiFile ? (PsiFile)myElement : myElement.getContainingFile();
  }

  public @NotNull ASTNode getNode() {
    return myElement.getNode();
  }

  public @NotNull TextRange getFormattingRange() {
    return myRange;
  }

  public @NotNull CodeStyleSettings getCodeStyleSettings() {
    return mySettings;
  }

  public @NotNull FormattingMode getFormattingMode() {
    return myMode;
  }
}
