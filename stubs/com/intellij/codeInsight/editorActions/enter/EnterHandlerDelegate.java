// Stand-in for the host platform: a language's part in what Enter does in an editor.
package com.intellij.codeInsight.editorActions.enter;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public interface EnterHandlerDelegate {
  enum Result {
    /** The default Enter runs and no other delegate. */
    Default,
    /** The default Enter runs, and the new line is indented. */
    DefaultForceIndent,
    /** Other delegates, then the default Enter, run. */
    Continue,
    /** Enter is handled. */
    Stop
  }

  /** Runs before the line break is inserted; may move the caret offset and edit the document. */
  Result preprocessEnter(@NotNull PsiFile file, @NotNull Editor editor, @NotNull Ref<Integer> caretOffset, @NotNull Ref<Integer> caretAdvance,
                         @NotNull DataContext dataContext, EditorActionHandler originalHandler);
}
