// Stand-in for the host platform: the handler of an editor action, such as Enter, that a delegate may fall back to.
package com.intellij.openapi.editor.actionSystem;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;

public abstract class EditorActionHandler {
  public abstract void execute(@NotNull Editor editor, @NotNull DataContext dataContext);
}
