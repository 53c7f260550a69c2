// Stand-in for the host platform: a rearranger that brings the rules it arranges by when the settings hold none.
package com.intellij.psi.codeStyle.arrangement.std;

import org.jetbrains.annotations.Nullable;

public interface ArrangementStandardSettingsAware {
  @Nullable StdArrangementSettings getDefaultSettings();
}
