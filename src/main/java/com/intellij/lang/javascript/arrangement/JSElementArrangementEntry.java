/*
 * Holds one arrangeable JavaScript element: its optional name, its language, its type and modifier
 * token sets, and the offset range and parent that the base entry keeps. The type and modifier
 * sets are not final and can be replaced after construction through setType and setModifiers, so
 * the getters return whatever set was assigned last. getType reads a single token from the types
 * set, while getTypes exposes the whole set. toString renders the name, types, modifiers,
 * dependency names and offsets as one string.
 */
package com.intellij.lang.javascript.arrangement;

import com.intellij.lang.Language;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.codeStyle.arrangement.ArrangementEntry;
import com.intellij.psi.codeStyle.arrangement.DefaultArrangementEntry;
import com.intellij.psi.codeStyle.arrangement.ModifierAwareArrangementEntry;
import com.intellij.psi.codeStyle.arrangement.NameAwareArrangementEntry;
import com.intellij.psi.codeStyle.arrangement.TypeAwareArrangementEntry;
import com.intellij.psi.codeStyle.arrangement.std.ArrangementSettingsToken;
import com.intellij.util.containers.ContainerUtil;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSElementArrangementEntry extends DefaultArrangementEntry implements JSArrangementEntry, TypeAwareArrangementEntry, ModifierAwareArrangementEntry, NameAwareArrangementEntry {
  private final String myName;
  /**
   * Not final, because setType swaps in a new one-token set.
   */
  private @NotNull Set<? extends ArrangementSettingsToken> myTypes;
  /**
   * Replaced as a whole by setModifiers, which stores the passed set reference as given.
   */
  private @NotNull Set<? extends ArrangementSettingsToken> myModifiers;
  private final Language myLanguage;

  public JSElementArrangementEntry(@Nullable ArrangementEntry parent,
                                   @NotNull Language language,
                                   @Nullable String name,
                                   @NotNull Set<? extends ArrangementSettingsToken> types,
                                   @NotNull Set<? extends ArrangementSettingsToken> modifiers,
                                   @NotNull TextRange range,
                                   boolean canBeMatched) {
    // The base entry keeps only the range's start and end offsets; the TextRange object itself is
    // not stored.
    super(parent, range.getStartOffset(), range.getEndOffset(), canBeMatched);
    myName = name;
    myTypes = types;
    myModifiers = modifiers;
    myLanguage = language;
  }

  @Override
  public @Nullable String getName() {
    return myName;
  }

  public void setType(@NotNull ArrangementSettingsToken type) {
    // Discards all earlier types, so afterwards getTypes holds exactly this token and getType
    // returns it.
    myTypes = ContainerUtil.newHashSet(type);
  }

  /**
   * @return first type of this entry (if any)
   */
  public @Nullable ArrangementSettingsToken getType() {
    // Returns null when the set is empty; when there are several tokens, which one comes first
    // depends on the set's iteration order.
    return ContainerUtil.getFirstItem(myTypes);
  }

  /**
   * @see #getType
   */
  public @NotNull Set<? extends ArrangementSettingsToken> getTypes() {
    return myTypes;
  }

  public void setModifiers(@NotNull Set<? extends ArrangementSettingsToken> modifiers) {
    myModifiers = modifiers;
  }

  @Override
  public @NotNull Set<? extends ArrangementSettingsToken> getModifiers() {
    return myModifiers;
  }

  @Override
  public @NotNull Language getLanguage() {
    return myLanguage;
  }

  @Override
  public String toString() {
    @SuppressWarnings("StringBufferReplaceableByString")
    final StringBuilder result = new StringBuilder();

    result.append("JSArrangementEntry{");
    result.append("myName='").append(myName).append('\'');
    result.append(", myType=").append(myTypes);
    result.append(", myModifiers=").append(myModifiers);
    result.append(", dependencies=[")
      .append(StringUtil.join(ContainerUtil.notNullize(getDependencies()), JSElementArrangementEntry::getNameOrNull, ", "));
    result.append("], startOffset=").append(getStartOffset());
    result.append(", endOffset=").append(getEndOffset());
    result.append('}');
    return result.toString();
  }

  private static @Nullable String getNameOrNull(final ArrangementEntry o) {
    final NameAwareArrangementEntry entry = o instanceof NameAwareArrangementEntry ? (NameAwareArrangementEntry) o : null;
    // A dependency without the name contract prints as an empty string, while a name-aware entry's
    // own null name is passed through unchanged.
    return entry != null ? entry.getName() : "";
  }
}
