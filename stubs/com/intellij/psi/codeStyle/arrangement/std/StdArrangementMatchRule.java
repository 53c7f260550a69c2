// Stand-in for the host platform: one arrangement rule: the entries it matches (all of the types, all of the
// modifiers, a name pattern) and how the matched entries are ordered among themselves.
package com.intellij.psi.codeStyle.arrangement.std;

import com.intellij.psi.codeStyle.arrangement.ArrangementEntry;
import com.intellij.psi.codeStyle.arrangement.ModifierAwareArrangementEntry;
import com.intellij.psi.codeStyle.arrangement.NameAwareArrangementEntry;
import com.intellij.psi.codeStyle.arrangement.TypeAwareArrangementEntry;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Set;
import java.util.regex.Pattern;

public class StdArrangementMatchRule {
  private final Set<ArrangementSettingsToken> myTypes;
  private final Set<ArrangementSettingsToken> myModifiers;
  private final @Nullable Pattern myNamePattern;
  private final ArrangementSettingsToken myOrderType;

  public StdArrangementMatchRule(@NotNull Set<ArrangementSettingsToken> types, @NotNull Set<ArrangementSettingsToken> modifiers,
                                 @Nullable String namePattern, @NotNull ArrangementSettingsToken orderType) {
    myTypes = Set.copyOf(types);
    myModifiers = Set.copyOf(modifiers);
    myNamePattern = namePattern == null ? null : Pattern.compile(namePattern);
    myOrderType = orderType;
  }

  public @NotNull ArrangementSettingsToken getOrderType() {
    return myOrderType;
  }

  /**
   * The stub tests the fixed conditions given to its constructor, all of which must hold, while
   * the platform's rule holds a matcher built from a tree of conditions and is matched through
   * getMatcher.
   */
  public boolean matches(@NotNull ArrangementEntry entry) {
    if (!myTypes.isEmpty() && !(entry instanceof TypeAwareArrangementEntry && ((TypeAwareArrangementEntry)entry).getTypes().containsAll(myTypes))) {
      return false;
    }
    if (!myModifiers.isEmpty() &&
        !(entry instanceof ModifierAwareArrangementEntry && ((ModifierAwareArrangementEntry)entry).getModifiers().containsAll(myModifiers))) {
      return false;
    }
    if (myNamePattern != null) {
      String name = entry instanceof NameAwareArrangementEntry ? ((NameAwareArrangementEntry)entry).getName() : null;
      return name != null && myNamePattern.matcher(name).matches();
    }
    return true;
  }

  @Override
  public String toString() {
    StringBuilder result = new StringBuilder();
    for (ArrangementSettingsToken token : myModifiers) result.append(token).append(' ');
    for (ArrangementSettingsToken token : myTypes) result.append(token).append(' ');
    if (myNamePattern != null) result.append("named ").append(myNamePattern.pattern()).append(' ');
    if (myOrderType == StdArrangementTokens.Order.BY_NAME) result.append("(by name)");
    return result.toString().trim();
  }
}
