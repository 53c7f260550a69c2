// Stand-in for the host platform: makes the formatting model of a file from its root block.
package com.intellij.formatting;

import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import org.jetbrains.annotations.NotNull;

public final class FormattingModelProvider {
  private FormattingModelProvider() {
  }

  public static @NotNull FormattingModel createFormattingModelForPsiFile(@NotNull PsiFile file, @NotNull Block rootBlock,
                                                                         @NotNull CodeStyleSettings settings) {
    // The settings are ignored in this stub; the platform's model also writes whitespace changes
    // back to the file's document, which this one only holds.
    return new FormattingModel() {
      @Override
      public @NotNull Block getRootBlock() {
        return rootBlock;
      }

      @Override
      public @NotNull PsiFile getFile() {
        return file;
      }
    };
  }
}
