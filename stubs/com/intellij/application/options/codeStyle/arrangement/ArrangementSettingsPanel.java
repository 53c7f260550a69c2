// Stand-in for the host platform: the arrangement page of a language: its rules in order (the language's own, else
// the rearranger's defaults), which the buttons move up and down.
package com.intellij.application.options.codeStyle.arrangement;

import com.intellij.application.options.CodeStyleAbstractPanel;
import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.UnknownFileType;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.arrangement.Rearranger;
import com.intellij.psi.codeStyle.arrangement.std.ArrangementStandardSettingsAware;
import com.intellij.psi.codeStyle.arrangement.std.StdArrangementMatchRule;
import com.intellij.psi.codeStyle.arrangement.std.StdArrangementSettings;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Collections;
import java.util.List;

public class ArrangementSettingsPanel extends CodeStyleAbstractPanel {
  private final Language myLanguage;
  private final DefaultListModel<StdArrangementMatchRule> myRules = new DefaultListModel<>();
  private final JList<StdArrangementMatchRule> myList = new JList<>(myRules);
  private JPanel myPanel;

  public ArrangementSettingsPanel(@NotNull CodeStyleSettings settings, @NotNull Language language) {
    super(language, null, settings);
    myLanguage = language;
  }

  private @NotNull List<StdArrangementMatchRule> rules(@NotNull CodeStyleSettings settings) {
    StdArrangementSettings arrangement = settings.getCommonSettings(myLanguage).getArrangementSettings();
    if (arrangement == null) {
      Rearranger<?> rearranger = Rearranger.EXTENSION.forLanguage(myLanguage);
      if (rearranger instanceof ArrangementStandardSettingsAware) arrangement = ((ArrangementStandardSettingsAware)rearranger).getDefaultSettings();
    }
    return arrangement == null ? List.of() : arrangement.getRules();
  }

  private @NotNull List<StdArrangementMatchRule> shown() {
    return Collections.list(myRules.elements());
  }

  private void move(int delta) {
    int index = myList.getSelectedIndex();
    int target = index + delta;
    if (index < 0 || target < 0 || target >= myRules.size()) return;
    myRules.add(target, myRules.remove(index));
    myList.setSelectedIndex(target);
  }

  @Override
  public @NotNull JComponent getPanel() {
    if (myPanel == null) {
      JButton up = new JButton("Move Up");
      up.addActionListener(e -> move(-1));
      JButton down = new JButton("Move Down");
      down.addActionListener(e -> move(1));
      JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
      buttons.add(up);
      buttons.add(down);
      myPanel = new JPanel(new BorderLayout());
      myPanel.add(new JScrollPane(myList), BorderLayout.CENTER);
      myPanel.add(buttons, BorderLayout.SOUTH);
    }
    return myPanel;
  }

  @Override
  public void apply(@NotNull CodeStyleSettings settings) {
    // This stub builds the arrangement settings from the shown match rules alone and can only
    // reorder them; the platform arrangement page also edits grouping rules and lets rules be
    // added, changed and removed.
    settings.getCommonSettings(myLanguage).setArrangementSettings(new StdArrangementSettings(shown()));
  }

  @Override
  public boolean isModified(@NotNull CodeStyleSettings settings) {
    return !rules(settings).equals(shown());
  }

  @Override
  protected void resetImpl(@NotNull CodeStyleSettings settings) {
    myRules.clear();
    for (StdArrangementMatchRule rule : rules(settings)) myRules.addElement(rule);
  }

  @Override
  public @NotNull String getTabTitle() {
    return "Arrangement";
  }

  @Override
  protected int getRightMargin() {
    return -1;
  }

  @Override
  protected @NotNull FileType getFileType() {
    FileType type = myLanguage.getAssociatedFileType();
    return type != null ? type : UnknownFileType.INSTANCE;
  }

  @Override
  protected @Nullable String getPreviewText() {
    return null;
  }
}
