// Stand-in for the host platform: an editor over an injected file, shown inside the editor of its host file.
package com.intellij.injected.editor;

import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;

public interface EditorWindow extends Editor {
  /** The editor of the host file. */
  @NotNull Editor getDelegate();
}
