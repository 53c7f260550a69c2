// Stand-in for the host platform: an arrangement entry that has type tokens, which the rules match against.
package com.intellij.psi.codeStyle.arrangement;

import java.util.Set;
import com.intellij.psi.codeStyle.arrangement.std.ArrangementSettingsToken;
import org.jetbrains.annotations.NotNull;

public interface TypeAwareArrangementEntry extends ArrangementEntry {
  @NotNull Set<? extends ArrangementSettingsToken> getTypes();
}
