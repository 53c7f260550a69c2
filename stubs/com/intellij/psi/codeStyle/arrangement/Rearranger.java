// Stand-in for the host platform: a language's rearranger: finds the entries of a file and says how many blank
// lines go before each; registered per language as lang.rearranger.
package com.intellij.psi.codeStyle.arrangement;

import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.arrangement.std.StdArrangementSettings;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.List;

public interface Rearranger<E extends ArrangementEntry> {
  LanguageExtension<Rearranger<?>> EXTENSION = new LanguageExtension<>("com.intellij.lang.rearranger");

  /** The top-level entries within the ranges of the root, each holding the entries nested in it. */
  @NotNull List<E> parse(@NotNull PsiElement root, @Nullable Document document, @NotNull Collection<? extends TextRange> ranges,
                         @NotNull StdArrangementSettings settings);

  /** The blank lines before target once it follows previous (null: it comes first in parent); -1 keeps them. */
  int getBlankLines(@NotNull CodeStyleSettings settings, @Nullable E parent, @Nullable E previous, @NotNull E target);
}
