// Stand-in for the host platform: the check boxes of a language's commenter options (where line and block
// comments go, and whether a space follows the comment start).
package com.intellij.application.options.codeStyle;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class CommenterForm {
  private final Language myLanguage;
  private final JPanel myPanel = new JPanel();
  private final JCheckBox myLineCommentAtFirstColumn = new JCheckBox("Line comment at first column");
  private final JCheckBox myLineCommentAddSpace = new JCheckBox("Add a space at line comment start");
  private final JCheckBox myBlockCommentAtFirstColumn = new JCheckBox("Block comment at first column");
  private final JCheckBox myBlockCommentAddSpace = new JCheckBox("Add spaces around block comments");

  public CommenterForm(@NotNull Language language, @Nullable Project project) {
    myLanguage = language;
    myPanel.setLayout(new BoxLayout(myPanel, BoxLayout.Y_AXIS));
    myPanel.setBorder(BorderFactory.createTitledBorder("Comments"));
    // This stub always shows all four boxes; the platform form shows only the commenter options
    // that the language's code style provider turns on for SettingsType.COMMENTER_SETTINGS.
    myPanel.add(myLineCommentAtFirstColumn);
    myPanel.add(myLineCommentAddSpace);
    myPanel.add(myBlockCommentAtFirstColumn);
    myPanel.add(myBlockCommentAddSpace);
  }

  public @NotNull JPanel getCommenterPanel() {
    return myPanel;
  }

  public void reset(@NotNull CodeStyleSettings settings) {
    CommonCodeStyleSettings common = settings.getCommonSettings(myLanguage);
    myLineCommentAtFirstColumn.setSelected(common.LINE_COMMENT_AT_FIRST_COLUMN);
    myLineCommentAddSpace.setSelected(common.LINE_COMMENT_ADD_SPACE);
    myBlockCommentAtFirstColumn.setSelected(common.BLOCK_COMMENT_AT_FIRST_COLUMN);
    myBlockCommentAddSpace.setSelected(common.BLOCK_COMMENT_ADD_SPACE);
  }

  public void apply(@NotNull CodeStyleSettings settings) {
    CommonCodeStyleSettings common = settings.getCommonSettings(myLanguage);
    common.LINE_COMMENT_AT_FIRST_COLUMN = myLineCommentAtFirstColumn.isSelected();
    common.LINE_COMMENT_ADD_SPACE = myLineCommentAddSpace.isSelected();
    common.BLOCK_COMMENT_AT_FIRST_COLUMN = myBlockCommentAtFirstColumn.isSelected();
    common.BLOCK_COMMENT_ADD_SPACE = myBlockCommentAddSpace.isSelected();
  }

  public boolean isModified(@NotNull CodeStyleSettings settings) {
    CommonCodeStyleSettings common = settings.getCommonSettings(myLanguage);
    return common.LINE_COMMENT_AT_FIRST_COLUMN != myLineCommentAtFirstColumn.isSelected() ||
           common.LINE_COMMENT_ADD_SPACE != myLineCommentAddSpace.isSelected() ||
           common.BLOCK_COMMENT_AT_FIRST_COLUMN != myBlockCommentAtFirstColumn.isSelected() ||
           common.BLOCK_COMMENT_ADD_SPACE != myBlockCommentAddSpace.isSelected();
  }
}
