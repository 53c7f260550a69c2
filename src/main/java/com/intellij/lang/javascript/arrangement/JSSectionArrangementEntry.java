/*
 * Represents a section of source text as an arrangement entry with one fixed type, its language,
 * its text and the offset range it covers. All fields are set once in the constructor and are only
 * read afterwards.
 */
package com.intellij.lang.javascript.arrangement;

import com.intellij.lang.Language;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.codeStyle.arrangement.ArrangementEntry;
import com.intellij.psi.codeStyle.arrangement.DefaultArrangementEntry;
import com.intellij.psi.codeStyle.arrangement.TextAwareArrangementEntry;
import com.intellij.psi.codeStyle.arrangement.TypeAwareArrangementEntry;
import com.intellij.psi.codeStyle.arrangement.std.ArrangementSettingsToken;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSSectionArrangementEntry extends DefaultArrangementEntry implements TextAwareArrangementEntry, TypeAwareArrangementEntry, JSArrangementEntry {
  private final String myText;
  private final Set<? extends ArrangementSettingsToken> myTypes;
  private final Language myLanguage;

  public JSSectionArrangementEntry(@Nullable ArrangementEntry parent,
                                   @NotNull Language language,
                                   @NotNull TextRange textRange,
                                   @NotNull ArrangementSettingsToken type,
                                   @NotNull String text) {
    // Section entries are always constructed with canBeMatched set to true.
    super(parent, textRange.getStartOffset(), textRange.getEndOffset(), true);
    myLanguage = language;
    myText = text;
    // Set.of builds an immutable one-element set, so getTypes always returns exactly the given
    // token.
    myTypes = Set.of(type);
  }

  @Override
  public @NotNull String getText() {
    return myText;
  }

  @Override
  public @NotNull Set<? extends ArrangementSettingsToken> getTypes() {
    return myTypes;
  }

  @Override
  public @NotNull Language getLanguage() {
    return myLanguage;
  }
}
