// Stand-in for the host platform: a formatting block that names the language whose settings apply to it.
package com.intellij.formatting;

import com.intellij.lang.Language;
import org.jetbrains.annotations.Nullable;

public interface BlockEx extends Block {
  @Nullable Language getLanguage();
}
