// Stand-in for the host platform: remembers spots an editor's Tab should jump out of (just inside a pair of
// brackets that was typed).
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public final class TabOutScopesTracker {
  private static final TabOutScopesTracker ourInstance = new TabOutScopesTracker();
  private static final Key<List<Integer>> SCOPES_KEY = Key.create("TabOutScopesTracker.scopes");

  public static @NotNull TabOutScopesTracker getInstance() {
    return ourInstance;
  }

  /** Tab at this offset moves the caret one character on, past the closing bracket. */
  public void registerEmptyScope(@NotNull Editor editor, int offset) {
    List<Integer> scopes = editor.getUserData(SCOPES_KEY);
    if (scopes == null) {
      scopes = new ArrayList<>();
      editor.putUserData(SCOPES_KEY, scopes);
    }
    scopes.add(offset);
  }

  /** Whether Tab at the offset would jump out of a registered scope. */
  public boolean hasScopeEndingAt(@NotNull Editor editor, int offset) {
    List<Integer> scopes = editor.getUserData(SCOPES_KEY);
    return scopes != null && scopes.contains(offset);
  }
}
