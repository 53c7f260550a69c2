// Stand-in for the host platform: a code style settings page over a panel: the panel edits its own copy of the
// settings and applies to, compares with and resets from the settings in use.
package com.intellij.application.options;

import com.intellij.psi.codeStyle.CodeStyleConfigurable;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class CodeStyleAbstractConfigurable implements CodeStyleConfigurable {
  private final CodeStyleSettings mySettings;
  private final CodeStyleSettings myCloneSettings;
  private final String myDisplayName;
  private CodeStyleAbstractPanel myPanel;

  protected CodeStyleAbstractConfigurable(@NotNull CodeStyleSettings settings, @NotNull CodeStyleSettings cloneSettings,
                                          @NotNull String displayName) {
    mySettings = settings;
    myCloneSettings = cloneSettings;
    myDisplayName = displayName;
  }

  protected abstract @NotNull CodeStyleAbstractPanel createPanel(@NotNull CodeStyleSettings settings);

  /** The settings in use, which apply writes to. */
  protected @NotNull CodeStyleSettings getCurrentSettings() {
    return mySettings;
  }

  public @Nullable String getHelpTopic() {
    return null;
  }

  @Override
  public @NotNull String getDisplayName() {
    return myDisplayName;
  }

  private @NotNull CodeStyleAbstractPanel panel() {
    if (myPanel == null) {
      myPanel = createPanel(myCloneSettings);
      myPanel.reset(mySettings);
    }
    return myPanel;
  }

  @Override
  public @NotNull JComponent createComponent() {
    JComponent component = panel().getPanel();
    return component != null ? component : new JPanel();
  }

  @Override
  public boolean isModified() {
    return panel().isModified(mySettings);
  }

  @Override
  public void apply() {
    panel().apply(mySettings);
    myCloneSettings.copyFrom(mySettings);
  }

  @Override
  public void reset() {
    panel().reset(mySettings);
  }
}
