// Stand-in for the host platform: one code style page: its controls, applying them to settings, and a preview
// that shows the page's sample formatted with the options as they stand in the controls.
package com.intellij.application.options;

import com.intellij.idea.Host;
import com.intellij.lang.Language;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.LanguageCodeStyleSettingsProvider;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.nio.file.Path;

public abstract class CodeStyleAbstractPanel {
  private static Project ourPreviewProject;

  private final @Nullable Language myDefaultLanguage;
  private final @NotNull CodeStyleSettings mySettings;
  private final JTextArea myPreview = new JTextArea();

  protected CodeStyleAbstractPanel(@Nullable Language defaultLanguage, @Nullable CodeStyleSettings currentSettings,
                                   @NotNull CodeStyleSettings settings) {
    myDefaultLanguage = defaultLanguage;
    mySettings = settings;
    myPreview.setEditable(false);
    myPreview.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
  }

  public Language getDefaultLanguage() {
    return myDefaultLanguage;
  }

  /** The settings this page edits as a model for its preview. */
  protected @NotNull CodeStyleSettings getSettings() {
    return mySettings;
  }

  /** The right margin of the preview; -1 for the settings' own. */
  protected abstract int getRightMargin();

  protected abstract @NotNull FileType getFileType();

  /** The highlighter of the preview; the stand-in's preview is plain text, so pages that give none lose nothing. */
  protected @Nullable EditorHighlighter createHighlighter(@NotNull EditorColorsScheme scheme) {
    return null;
  }

  protected abstract @Nullable String getPreviewText();

  public abstract void apply(@NotNull CodeStyleSettings settings);

  public abstract boolean isModified(@NotNull CodeStyleSettings settings);

  public abstract @Nullable JComponent getPanel();

  protected abstract void resetImpl(@NotNull CodeStyleSettings settings);

  public @NotNull String getTabTitle() {
    return "Other";
  }

  public final void reset(@NotNull CodeStyleSettings settings) {
    resetImpl(settings);
    updatePreview();
  }

  /** Every check box, choice, number and text field inside the component reports its edits to the page. */
  protected void addPanelToWatch(@NotNull Component component) {
    if (component instanceof AbstractButton) ((AbstractButton)component).addActionListener(e -> somethingChanged());
    else if (component instanceof JComboBox) ((JComboBox<?>)component).addActionListener(e -> somethingChanged());
    else if (component instanceof JSpinner) ((JSpinner)component).addChangeListener(e -> somethingChanged());
    else if (component instanceof JTextComponent && component != myPreview) {
      ((JTextComponent)component).getDocument().addDocumentListener(new DocumentListener() {
        @Override
        public void insertUpdate(DocumentEvent e) {
          somethingChanged();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
          somethingChanged();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
          somethingChanged();
        }
      });
    }
    if (component instanceof Container) {
      for (Component child : ((Container)component).getComponents()) addPanelToWatch(child);
    }
  }

  protected void somethingChanged() {
    updatePreview();
  }

  /** The text area that shows the formatted preview. */
  public @NotNull JTextArea getPreviewComponent() {
    return myPreview;
  }

  /** Formats the preview text with a copy of the settings that the page's controls were applied to. */
  protected void updatePreview() {
    String text = getPreviewText();
    myPreview.setText(text == null ? "" : formatPreview(text));
    myPreview.setCaretPosition(0);
  }

  private @NotNull String formatPreview(@NotNull String text) {
    Language language = myDefaultLanguage;
    LanguageCodeStyleSettingsProvider provider = language == null ? null : LanguageCodeStyleSettingsProvider.forLanguage(language);
    if (provider == null || text.isEmpty()) return text;
    PsiFile file = provider.createFileFromText(previewProject(), text);
    if (file == null) return text;
    CodeStyleSettings settings = mySettings.clone();
    apply(settings);
    if (getRightMargin() > 0) settings.getCommonSettings(language).RIGHT_MARGIN = getRightMargin();
    // the preview project formats with these settings, the formatter and the post-format passes alike, as `format` does
    CodeStyle.setSettings(file.getProject(), settings);
    CodeStyleManager.getInstance(file.getProject()).reformatText(file, 0, file.getTextLength());
    return file.getText();
  }

  private static synchronized @NotNull Project previewProject() {
    if (ourPreviewProject == null) ourPreviewProject = Host.openProject(Path.of(System.getProperty("user.dir")));
    return ourPreviewProject;
  }
}
