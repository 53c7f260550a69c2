// Stand-in for the host platform: a code style page of one kind (spaces, wrapping and braces, blank lines) for a
// language. The language's provider names the options; each becomes a check box, a choice or a number bound to a
// field of the common settings or of a custom settings class, grouped under titled borders, with the preview below.
package com.intellij.application.options;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.UnknownFileType;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CodeStyleSettingsCustomizable;
import com.intellij.psi.codeStyle.CodeStyleSettingsCustomizableOptions;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.codeStyle.CustomCodeStyleSettings;
import com.intellij.psi.codeStyle.LanguageCodeStyleSettingsProvider;
import com.intellij.psi.codeStyle.LanguageCodeStyleSettingsProvider.SettingsType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class LanguageOptionsPanel extends CodeStyleAbstractPanel implements CodeStyleSettingsCustomizable {
  private static final String[] BRACE_FORCE_OPTIONS = {"Do not force", "When multiline", "Always"};
  private static final int[] BRACE_FORCE_VALUES = {CommonCodeStyleSettings.DO_NOT_FORCE, CommonCodeStyleSettings.FORCE_BRACES_IF_MULTILINE,
    CommonCodeStyleSettings.FORCE_BRACES_ALWAYS};

  /** One option: where its value lives, how it is shown, and its control once the page is built. */
  private static final class Option {
    final @Nullable Class<? extends CustomCodeStyleSettings> settingsClass;
    final Field field;
    String title;
    final @Nullable String group;
    final String @Nullable [] labels;
    final int @Nullable [] values;
    JComponent control;

    Option(@Nullable Class<? extends CustomCodeStyleSettings> settingsClass, Field field, String title, @Nullable String group,
           String @Nullable [] labels, int @Nullable [] values) {
      this.settingsClass = settingsClass;
      this.field = field;
      this.title = title;
      this.group = group;
      this.labels = labels;
      this.values = values;
    }
  }

  private final SettingsType myType;
  private final String myTitle;
  private final List<Option> myOptions = new ArrayList<>();
  private JComponent myPanel;

  public LanguageOptionsPanel(@NotNull Language language, @NotNull CodeStyleSettings settings, @NotNull SettingsType type,
                              @NotNull String title) {
    super(language, null, settings);
    myType = type;
    myTitle = title;
    LanguageCodeStyleSettingsProvider provider = LanguageCodeStyleSettingsProvider.forLanguage(language);
    if (provider != null) provider.customizeSettings(this, type);
  }

  // --- what the provider names ---

  @Override
  public void showStandardOptions(String... optionNames) {
    for (String name : optionNames) {
      Field field = field(CommonCodeStyleSettings.class, name);
      if (field == null || find(null, name) != null) continue;
      String[] labels = null;
      int[] values = null;
      if (field.getType() == int.class && name.endsWith("_WRAP")) {
        labels = CodeStyleSettingsCustomizableOptions.getInstance().WRAP_OPTIONS;
        values = WRAP_VALUES;
      }
      else if (field.getType() == int.class && name.endsWith("_BRACE_FORCE")) {
        labels = BRACE_FORCE_OPTIONS;
        values = BRACE_FORCE_VALUES;
      }
      else if (field.getType() == int.class && name.endsWith("BRACE_STYLE")) {
        labels = CodeStyleSettingsCustomizableOptions.getInstance().BRACE_PLACEMENT_OPTIONS;
        values = BRACE_PLACEMENT_VALUES;
      }
      myOptions.add(new Option(null, field, defaultTitle(name), standardGroup(name), labels, values));
    }
  }

  @Override
  public void showCustomOption(@NotNull Class<? extends CustomCodeStyleSettings> settingsClass, @NotNull String fieldName,
                               @NotNull String title, @Nullable String groupName, Object... options) {
    showCustomOption(settingsClass, fieldName, title, groupName, null, null, options);
  }

  @Override
  public void showCustomOption(@NotNull Class<? extends CustomCodeStyleSettings> settingsClass, @NotNull String fieldName,
                               @NotNull String title, @Nullable String groupName, @Nullable OptionAnchor anchor,
                               @Nullable String anchorFieldName, Object... options) {
    Field field = field(settingsClass, fieldName);
    if (field == null) return;
    String[] labels = options.length >= 2 && options[0] instanceof String[] ? (String[])options[0] : null;
    int[] values = options.length >= 2 && options[1] instanceof int[] ? (int[])options[1] : null;
    Option option = new Option(settingsClass, field, title, groupName, labels, values);
    int at = myOptions.size();
    if (anchor != null && anchor != OptionAnchor.NONE && anchorFieldName != null) {
      for (int i = 0; i < myOptions.size(); i++) {
        if (myOptions.get(i).field.getName().equals(anchorFieldName)) at = anchor == OptionAnchor.BEFORE ? i : i + 1;
      }
    }
    myOptions.add(at, option);
  }

  @Override
  public void renameStandardOption(@NotNull String fieldName, @NotNull String newTitle) {
    Option option = find(null, fieldName);
    if (option != null) option.title = newTitle;
  }

  private @Nullable Option find(@Nullable Class<?> settingsClass, String fieldName) {
    for (Option option : myOptions) {
      if (option.settingsClass == settingsClass && option.field.getName().equals(fieldName)) return option;
    }
    return null;
  }

  private static @Nullable Field field(Class<?> aClass, String name) {
    try {
      return aClass.getField(name);
    }
    catch (NoSuchFieldException e) {
      return null;
    }
  }

  /** SPACE_BEFORE_IF_PARENTHESES becomes "Space before if parentheses". */
  private static String defaultTitle(String name) {
    // The platform's own pages show standard options under fixed titles, such as 'if' parentheses
    // in the before-parentheses group. This stub instead builds every standard title from the
    // field name.
    String words = name.replace('_', ' ').toLowerCase();
    return Character.toUpperCase(words.charAt(0)) + words.substring(1);
  }

  private @Nullable String standardGroup(String name) {
    // Only spacing options get a group in this stub. The platform's wrapping and blank-line pages
    // also place standard options under titled groups.
    if (myType != SettingsType.SPACING_SETTINGS) return null;
    CodeStyleSettingsCustomizableOptions groups = CodeStyleSettingsCustomizableOptions.getInstance();
    if (name.startsWith("SPACE_AROUND")) return groups.SPACES_AROUND_OPERATORS;
    if (name.startsWith("SPACE_WITHIN")) return groups.SPACES_WITHIN;
    if (name.startsWith("SPACE_BEFORE") && name.endsWith("_PARENTHESES")) return groups.SPACES_BEFORE_PARENTHESES;
    if (name.startsWith("SPACE_BEFORE") && name.endsWith("_LBRACE")) return groups.SPACES_BEFORE_LEFT_BRACE;
    if (name.startsWith("SPACE_BEFORE") && name.endsWith("_KEYWORD")) return "Before Keywords";
    return groups.SPACES_OTHER;
  }

  // --- the page ---

  @Override
  public @NotNull String getTabTitle() {
    return myTitle;
  }

  @Override
  protected int getRightMargin() {
    Language language = getDefaultLanguage();
    LanguageCodeStyleSettingsProvider provider = language == null ? null : LanguageCodeStyleSettingsProvider.forLanguage(language);
    return provider == null ? -1 : provider.getRightMargin(myType);
  }

  @Override
  protected @NotNull FileType getFileType() {
    Language language = getDefaultLanguage();
    FileType type = language == null ? null : language.getAssociatedFileType();
    return type != null ? type : UnknownFileType.INSTANCE;
  }

  @Override
  protected @Nullable String getPreviewText() {
    Language language = getDefaultLanguage();
    LanguageCodeStyleSettingsProvider provider = language == null ? null : LanguageCodeStyleSettingsProvider.forLanguage(language);
    return provider == null ? null : provider.getCodeSample(myType);
  }

  @Override
  public @NotNull JComponent getPanel() {
    if (myPanel == null) {
      JPanel options = new JPanel();
      options.setLayout(new BoxLayout(options, BoxLayout.Y_AXIS));
      Map<String, JPanel> groups = new LinkedHashMap<>();
      for (Option option : myOptions) {
        String group = option.group == null ? "" : option.group;
        JPanel groupPanel = groups.computeIfAbsent(group, title -> {
          JPanel panel = new JPanel();
          panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
          if (!title.isEmpty()) panel.setBorder(BorderFactory.createTitledBorder(title));
          options.add(panel);
          return panel;
        });
        groupPanel.add(row(option));
      }
      addPanelToWatch(options);
      JPanel top = new JPanel(new BorderLayout());
      top.add(options, BorderLayout.NORTH);
      myPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(top), new JScrollPane(getPreviewComponent()));
    }
    return myPanel;
  }

  private JComponent row(Option option) {
    Class<?> type = option.field.getType();
    if (type == boolean.class) {
      option.control = new JCheckBox(option.title);
      return option.control;
    }
    JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
    row.add(new JLabel(option.title.endsWith(":") ? option.title : option.title + ":"));
    if (option.labels != null && option.values != null) option.control = new JComboBox<>(option.labels);
    else if (type.isEnum()) option.control = new JComboBox<>(type.getEnumConstants());
    else if (type == int.class) option.control = new JSpinner(new SpinnerNumberModel(0, -1, 1000, 1));
    else option.control = new JTextField(20);
    row.add(option.control);
    return row;
  }

  private Object target(Option option, CodeStyleSettings settings) {
    Language language = getDefaultLanguage();
    return option.settingsClass != null ? settings.getCustomSettings(option.settingsClass) : settings.getCommonSettings(language);
  }

  /** The value the option's control shows, in the field's own type. */
  private Object controlValue(Option option) {
    if (option.control instanceof JCheckBox) return ((JCheckBox)option.control).isSelected();
    if (option.control instanceof JSpinner) return ((JSpinner)option.control).getValue();
    if (option.control instanceof JTextField) return ((JTextField)option.control).getText();
    JComboBox<?> box = (JComboBox<?>)option.control;
    if (option.values != null) return option.values[Math.max(0, box.getSelectedIndex())];
    return box.getSelectedItem();
  }

  private void showValue(Option option, Object value) {
    if (option.control instanceof JCheckBox) ((JCheckBox)option.control).setSelected((Boolean)value);
    else if (option.control instanceof JSpinner) ((JSpinner)option.control).setValue(value);
    else if (option.control instanceof JTextField) ((JTextField)option.control).setText(value == null ? "" : value.toString());
    else if (option.values != null) {
      for (int i = 0; i < option.values.length; i++) {
        if (option.values[i] == (Integer)value) ((JComboBox<?>)option.control).setSelectedIndex(i);
      }
    }
    else ((JComboBox<?>)option.control).setSelectedItem(value);
  }

  @Override
  public void apply(@NotNull CodeStyleSettings settings) {
    getPanel();
    try {
      for (Option option : myOptions) option.field.set(target(option, settings), controlValue(option));
    }
    catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public boolean isModified(@NotNull CodeStyleSettings settings) {
    getPanel();
    try {
      for (Option option : myOptions) {
        if (!Objects.equals(option.field.get(target(option, settings)), controlValue(option))) return true;
      }
      return false;
    }
    catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  protected void resetImpl(@NotNull CodeStyleSettings settings) {
    getPanel();
    try {
      for (Option option : myOptions) showValue(option, option.field.get(target(option, settings)));
    }
    catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }
}
