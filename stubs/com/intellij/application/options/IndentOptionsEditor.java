// Stand-in for the host platform: the controls of a language's indent options (tab character, tab size, indent).
// Subclasses add their own controls in addComponents.
package com.intellij.application.options;

import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import org.jetbrains.annotations.NotNull;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

public class IndentOptionsEditor {
  private final List<JComponent> myComponents = new ArrayList<>();
  private JPanel myPanel;
  private JCheckBox myUseTabCharacter;
  private JSpinner myTabSize;
  private JSpinner myIndentSize;

  protected void addComponents() {
    myUseTabCharacter = new JCheckBox("Use tab character");
    add(myUseTabCharacter);
    myTabSize = new JSpinner(new SpinnerNumberModel(4, 1, 32, 1));
    add(labeled("Tab size:", myTabSize));
    myIndentSize = new JSpinner(new SpinnerNumberModel(4, 0, 32, 1));
    add(labeled("Indent:", myIndentSize));
  }

  protected void add(@NotNull JComponent component) {
    myComponents.add(component);
  }

  protected static @NotNull JComponent labeled(@NotNull String label, @NotNull JComponent field) {
    JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
    row.add(new JLabel(label));
    row.add(field);
    return row;
  }

  /** The panel with every control added; built once. */
  public @NotNull JPanel createPanel() {
    if (myPanel == null) {
      addComponents();
      myPanel = new JPanel();
      myPanel.setLayout(new BoxLayout(myPanel, BoxLayout.Y_AXIS));
      for (JComponent component : myComponents) {
        component.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        myPanel.add(component);
      }
    }
    return myPanel;
  }

  public boolean isModified(CodeStyleSettings settings, CommonCodeStyleSettings.IndentOptions options) {
    return myUseTabCharacter.isSelected() != options.USE_TAB_CHARACTER ||
           (Integer)myTabSize.getValue() != options.TAB_SIZE ||
           (Integer)myIndentSize.getValue() != options.INDENT_SIZE;
  }

  public void apply(CodeStyleSettings settings, CommonCodeStyleSettings.IndentOptions options) {
    options.USE_TAB_CHARACTER = myUseTabCharacter.isSelected();
    options.TAB_SIZE = (Integer)myTabSize.getValue();
    options.INDENT_SIZE = (Integer)myIndentSize.getValue();
  }

  public void reset(@NotNull CodeStyleSettings settings, @NotNull CommonCodeStyleSettings.IndentOptions options) {
    myUseTabCharacter.setSelected(options.USE_TAB_CHARACTER);
    myTabSize.setValue(options.TAB_SIZE);
    myIndentSize.setValue(options.INDENT_SIZE);
  }
}
