// Stand-in for the host platform: the code style page of a language, a tab for each kind of options (indents,
// spaces, wrapping and braces, blank lines, and the language's own tabs). It applies, compares and resets all tabs.
package com.intellij.application.options;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.UnknownFileType;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.codeStyle.LanguageCodeStyleSettingsProvider;
import com.intellij.psi.codeStyle.LanguageCodeStyleSettingsProvider.SettingsType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

public class TabbedLanguageCodeStylePanel extends CodeStyleAbstractPanel {
  private final List<CodeStyleAbstractPanel> myTabs = new ArrayList<>();
  private boolean myTabsInitialized;
  private JTabbedPane myTabbedPane;

  protected TabbedLanguageCodeStylePanel(@Nullable Language language, @Nullable CodeStyleSettings currentSettings,
                                         @NotNull CodeStyleSettings settings) {
    super(language, currentSettings, settings);
  }

  /** The spaces page; a language may give it its own preview highlighting. */
  protected static class MySpacesPanel extends LanguageOptionsPanel {
    public MySpacesPanel(@NotNull TabbedLanguageCodeStylePanel owner, @NotNull CodeStyleSettings settings) {
      super(language(owner), settings, SettingsType.SPACING_SETTINGS, "Spaces");
    }
  }

  private static Language language(CodeStyleAbstractPanel panel) {
    Language language = panel.getDefaultLanguage();
    return language != null ? language : Language.ANY;
  }

  /** The tabs of a language with a code style provider: indents, spaces, wrapping and braces, blank lines. */
  protected void initTabs(@NotNull CodeStyleSettings settings) {
    addIndentOptionsTab(settings);
    // Spaces, wrapping and braces, and blank lines tabs are added here even when the language has
    // no code style provider, whereas the platform adds them only when
    // LanguageCodeStyleSettingsProvider.forLanguage finds one.
    addTab(new MySpacesPanel(this, settings));
    addWrappingAndBracesTab(settings);
    addBlankLinesTab(settings);
  }

  protected void addIndentOptionsTab(@NotNull CodeStyleSettings settings) {
    LanguageCodeStyleSettingsProvider provider = LanguageCodeStyleSettingsProvider.forLanguage(language(this));
    IndentOptionsEditor editor = provider != null ? provider.getIndentOptionsEditor() : null;
    addTab(new IndentTab(language(this), settings, editor != null ? editor : new SmartIndentOptionsEditor()));
  }

  protected void addWrappingAndBracesTab(@NotNull CodeStyleSettings settings) {
    addTab(new LanguageOptionsPanel(language(this), settings, SettingsType.WRAPPING_AND_BRACES_SETTINGS, "Wrapping and Braces"));
  }

  protected void addBlankLinesTab(@NotNull CodeStyleSettings settings) {
    addTab(new LanguageOptionsPanel(language(this), settings, SettingsType.BLANK_LINES_SETTINGS, "Blank Lines"));
  }

  protected void addTab(@NotNull CodeStyleAbstractPanel tab) {
    myTabs.add(tab);
  }

  private List<CodeStyleAbstractPanel> tabs() {
    if (!myTabsInitialized) {
      myTabsInitialized = true;
      initTabs(getSettings());
    }
    return myTabs;
  }

  /** Copies the common options of another language into this page's language (the "set from" action). */
  protected void applyLanguageSettings(Language lang, CodeStyleSettings rootSettings, CodeStyleSettings targetSettings) {
    CommonCodeStyleSettings source = rootSettings.getCommonSettings(lang);
    CommonCodeStyleSettings target = targetSettings.getCommonSettings(language(this));
    if (source != target) target.copyFrom(source);
  }

  /** Takes the options of another language into the edited settings and shows them. */
  public void setFrom(@NotNull Language lang, @NotNull CodeStyleSettings rootSettings) {
    applyLanguageSettings(lang, rootSettings, getSettings());
    reset(getSettings());
  }

  @Override
  public @NotNull JComponent getPanel() {
    if (myTabbedPane == null) {
      myTabbedPane = new JTabbedPane();
      for (CodeStyleAbstractPanel tab : tabs()) {
        JComponent component = tab.getPanel();
        if (component != null) myTabbedPane.addTab(tab.getTabTitle(), component);
      }
    }
    return myTabbedPane;
  }

  @Override
  public void apply(@NotNull CodeStyleSettings settings) {
    for (CodeStyleAbstractPanel tab : tabs()) tab.apply(settings);
  }

  @Override
  public boolean isModified(@NotNull CodeStyleSettings settings) {
    for (CodeStyleAbstractPanel tab : tabs()) {
      if (tab.isModified(settings)) return true;
    }
    return false;
  }

  @Override
  protected void resetImpl(@NotNull CodeStyleSettings settings) {
    for (CodeStyleAbstractPanel tab : tabs()) tab.reset(settings);
  }

  @Override
  protected int getRightMargin() {
    return -1;
  }

  @Override
  protected @NotNull FileType getFileType() {
    FileType type = language(this).getAssociatedFileType();
    return type != null ? type : UnknownFileType.INSTANCE;
  }

  @Override
  protected @Nullable String getPreviewText() {
    return null;
  }

  @Override
  public @NotNull String getTabTitle() {
    return language(this).getDisplayName();
  }

  /** The tabs and indents page over the language's indent options editor. */
  private static final class IndentTab extends CodeStyleAbstractPanel {
    private final IndentOptionsEditor myEditor;
    private JComponent myPanel;

    IndentTab(Language language, CodeStyleSettings settings, IndentOptionsEditor editor) {
      super(language, null, settings);
      myEditor = editor;
    }

    private CommonCodeStyleSettings.IndentOptions options(CodeStyleSettings settings) {
      CommonCodeStyleSettings.IndentOptions options = settings.getCommonSettings(language(this)).getIndentOptions();
      return options != null ? options : new CommonCodeStyleSettings.IndentOptions();
    }

    @Override
    public @NotNull JComponent getPanel() {
      if (myPanel == null) {
        JComponent editor = myEditor.createPanel();
        addPanelToWatch(editor);
        JPanel top = new JPanel(new BorderLayout());
        top.add(editor, BorderLayout.NORTH);
        myPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(top), new JScrollPane(getPreviewComponent()));
      }
      return myPanel;
    }

    @Override
    public void apply(@NotNull CodeStyleSettings settings) {
      getPanel();
      myEditor.apply(settings, options(settings));
    }

    @Override
    public boolean isModified(@NotNull CodeStyleSettings settings) {
      getPanel();
      return myEditor.isModified(settings, options(settings));
    }

    @Override
    protected void resetImpl(@NotNull CodeStyleSettings settings) {
      getPanel();
      myEditor.reset(settings, options(settings));
    }

    @Override
    protected int getRightMargin() {
      return -1;
    }

    @Override
    protected @NotNull FileType getFileType() {
      FileType type = language(this).getAssociatedFileType();
      return type != null ? type : UnknownFileType.INSTANCE;
    }

    @Override
    protected @Nullable String getPreviewText() {
      LanguageCodeStyleSettingsProvider provider = LanguageCodeStyleSettingsProvider.forLanguage(language(this));
      return provider == null ? null : provider.getCodeSample(SettingsType.INDENT_SETTINGS);
    }

    @Override
    public @NotNull String getTabTitle() {
      return "Tabs and Indents";
    }
  }
}
