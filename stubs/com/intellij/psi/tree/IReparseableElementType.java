// Stand-in for the host platform: a lazily parsed type whose nodes may be reparsed alone after an edit.
package com.intellij.psi.tree;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IReparseableElementType extends ILazyParseableElementType {
  public IReparseableElementType(@NonNls @NotNull String debugName, @Nullable Language language) {
    super(debugName, language);
  }

  public IReparseableElementType(@NonNls @NotNull String debugName, @Nullable Language language, boolean register) {
    super(debugName, language, register);
  }

  /** Whether newText, put in place of currentNode, still forms one node of this type. */
  public boolean isReparseable(@NotNull ASTNode currentNode, @NotNull CharSequence newText, @NotNull Language fileLanguage, @NotNull Project project) {
    return false;
  }
}
