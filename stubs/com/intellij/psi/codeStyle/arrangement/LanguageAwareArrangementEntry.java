// Stand-in for the host platform: an arrangement entry that has the language of the code, which the rules match against.
package com.intellij.psi.codeStyle.arrangement;

import com.intellij.lang.Language;
import org.jetbrains.annotations.NotNull;

public interface LanguageAwareArrangementEntry extends ArrangementEntry {
  @NotNull Language getLanguage();
}
