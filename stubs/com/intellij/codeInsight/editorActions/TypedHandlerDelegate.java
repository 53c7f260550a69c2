// Stand-in for the host platform: reacts to characters typed in an editor.
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public abstract class TypedHandlerDelegate {
  public enum Result {
    /** The character is handled: nothing else runs. */
    STOP,
    /** Later delegates and the default handling run. */
    CONTINUE,
    /** The default handling runs, other delegates do not. */
    DEFAULT
  }

  /** Called after the character is inserted. */
  public @NotNull Result charTyped(char c, @NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
    return Result.CONTINUE;
  }

  /** Called before a typed character replaces the selection. */
  public @NotNull Result beforeSelectionRemoved(char c, @NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
    return Result.CONTINUE;
  }
}
