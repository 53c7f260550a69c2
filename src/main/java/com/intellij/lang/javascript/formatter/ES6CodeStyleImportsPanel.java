/*
 * Keeps one tab of import options in step with one JSCodeStyleSettings subclass. The constructor
 * builds the form, passing it the message texts and a function that names each explicit-extension
 * choice. reset copies the settings' fields into the controls, apply copies them back, and
 * isModified compares the two. All three look up the settings object by mySettingsClass on each
 * call, so one panel can work against different CodeStyleSettings. getImportsCodeStylePanel wraps
 * a panel as a code style tab that forwards to these methods.
 */
package com.intellij.lang.javascript.formatter;

import com.intellij.application.options.CodeStyleAbstractPanel;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings.PathMappingOption;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings.UseExplicitExtension;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings.UseImportType;
import com.intellij.lang.typescript.formatter.TypeScriptCodeStyleSettings;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.codeStyle.CodeStyleSettings;

import java.util.Objects;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The import options of one settings class: binds the controls of {@link ES6CodeStyleImportsUI} to its fields.
 * The import-type choice is there for TypeScript only.
 */
public class ES6CodeStyleImportsPanel {
  private final Class<? extends JSCodeStyleSettings> mySettingsClass;
  private final ES6CodeStyleImportsUI myUI;

  public ES6CodeStyleImportsPanel(@NotNull Class<? extends JSCodeStyleSettings> settingsClass) {
    mySettingsClass = settingsClass;
    // The last argument uses isAssignableFrom, so subclasses of the TypeScript settings count as
    // TypeScript too.
    myUI = new ES6CodeStyleImportsUI(JavaScriptBundle.message("es6.import.options.absolute.path"),
                                     JavaScriptBundle.message("es6.import.options.path.mappings"),
                                     JavaScriptBundle.message("es6.import.options.path.mappings.help"),
                                     ES6CodeStyleImportsPanel::getExtensionText,
                                     JavaScriptBundle.message("es6.import.options.extension.help"),
                                     TypeScriptCodeStyleSettings.class.isAssignableFrom(settingsClass));
  }

  private static @NotNull String getExtensionText(@NotNull UseExplicitExtension extension) {
    // This switch expression over the enum has no default branch. Adding a constant to
    // UseExplicitExtension therefore fails compilation here until the constant gets a text.
    return switch (extension) {
      case AUTO -> JavaScriptBundle.message("es6.import.options.extension.auto");
      case ALWAYS_JS -> JavaScriptBundle.message("es6.import.options.extension.always.js");
      case ALWAYS -> JavaScriptBundle.message("es6.import.options.extension.always");
      case NEVER -> JavaScriptBundle.message("es6.import.options.extension.never");
    };
  }

  public @NotNull JComponent getPanel() {
    return myUI.panel;
  }

  public void reset(@NotNull CodeStyleSettings settings) {
    // reset, apply and isModified list the same nine fields. A field added to only some of them
    // would not be shown, not be saved, or not count as a change.
    JSCodeStyleSettings js = settings.getCustomSettings(mySettingsClass);
    myUI.myMergeImports.setSelected(js.IMPORT_MERGE_MEMBERS);
    myUI.myUseAbsolutePathJBCheckBox.setSelected(js.IMPORT_PREFER_ABSOLUTE_PATH);
    myUI.myUseNodeModulesResolutionImports.setSelected(js.IMPORT_USE_NODE_RESOLUTION);
    myUI.myUseExplicitJSExtension.setSelectedItem(js.USE_EXPLICIT_JS_EXTENSION);
    myUI.myUseImportType.setSelectedItem(js.USE_IMPORT_TYPE);
    myUI.myPathMappingBox.setSelectedItem(js.IMPORT_USE_PATH_MAPPING);
    myUI.myBlacklistImports.setText(js.BLACKLIST_IMPORTS);
    myUI.mySortMembers.setSelected(js.IMPORT_SORT_MEMBERS);
    myUI.mySortModuleName.setSelected(js.IMPORT_SORT_MODULE_NAME);
  }

  public void apply(@NotNull CodeStyleSettings settings) {
    JSCodeStyleSettings js = settings.getCustomSettings(mySettingsClass);
    js.IMPORT_MERGE_MEMBERS = myUI.myMergeImports.isSelected();
    js.IMPORT_PREFER_ABSOLUTE_PATH = myUI.myUseAbsolutePathJBCheckBox.isSelected();
    js.IMPORT_USE_NODE_RESOLUTION = myUI.myUseNodeModulesResolutionImports.isSelected();
    // The casts assume each combo box holds only constants of its enum; a null selection would be
    // stored as null.
    js.USE_EXPLICIT_JS_EXTENSION = (UseExplicitExtension)myUI.myUseExplicitJSExtension.getSelectedItem();
    js.USE_IMPORT_TYPE = (UseImportType)myUI.myUseImportType.getSelectedItem();
    js.IMPORT_USE_PATH_MAPPING = (PathMappingOption)myUI.myPathMappingBox.getSelectedItem();
    js.BLACKLIST_IMPORTS = myUI.myBlacklistImports.getText();
    js.IMPORT_SORT_MEMBERS = myUI.mySortMembers.isSelected();
    js.IMPORT_SORT_MODULE_NAME = myUI.mySortModuleName.isSelected();
  }

  public boolean isModified(@NotNull CodeStyleSettings settings) {
    JSCodeStyleSettings js = settings.getCustomSettings(mySettingsClass);
    // Enum choices are compared by identity, which works because reset fills the boxes with the
    // settings' own constants. The text uses Objects.equals, so a null on either side is compared
    // without an exception.
    return js.IMPORT_MERGE_MEMBERS != myUI.myMergeImports.isSelected() ||
           js.IMPORT_PREFER_ABSOLUTE_PATH != myUI.myUseAbsolutePathJBCheckBox.isSelected() ||
           js.IMPORT_USE_NODE_RESOLUTION != myUI.myUseNodeModulesResolutionImports.isSelected() ||
           js.USE_EXPLICIT_JS_EXTENSION != myUI.myUseExplicitJSExtension.getSelectedItem() ||
           js.USE_IMPORT_TYPE != myUI.myUseImportType.getSelectedItem() ||
           js.IMPORT_USE_PATH_MAPPING != myUI.myPathMappingBox.getSelectedItem() ||
           !Objects.equals(js.BLACKLIST_IMPORTS, myUI.myBlacklistImports.getText()) ||
           js.IMPORT_SORT_MEMBERS != myUI.mySortMembers.isSelected() ||
           js.IMPORT_SORT_MODULE_NAME != myUI.mySortModuleName.isSelected();
  }

  /** The imports tab of a code style page over the panel. */
  public static @NotNull CodeStyleAbstractPanel getImportsCodeStylePanel(@NotNull CodeStyleSettings settings,
                                                                         @NotNull FileType fileType,
                                                                         @NotNull ES6CodeStyleImportsPanel importsPanel) {
    // The tab has no preview text and returns -1 as its right margin. Everything else forwards to
    // importsPanel, so the tab and the panel share one set of controls.
    return new CodeStyleAbstractPanel(null, null, settings) {
      @Override
      protected int getRightMargin() {
        return -1;
      }

      @Override
      protected @NotNull FileType getFileType() {
        return fileType;
      }

      @Override
      protected @Nullable String getPreviewText() {
        return null;
      }

      @Override
      public void apply(@NotNull CodeStyleSettings settings) {
        importsPanel.apply(settings);
      }

      @Override
      public boolean isModified(@NotNull CodeStyleSettings settings) {
        return importsPanel.isModified(settings);
      }

      @Override
      public @NotNull JComponent getPanel() {
        return importsPanel.getPanel();
      }

      @Override
      protected void resetImpl(@NotNull CodeStyleSettings settings) {
        // resetImpl loads the settings into the same controls that getPanel returns.
        importsPanel.reset(settings);
      }

      @Override
      public @NotNull String getTabTitle() {
        return JavaScriptBundle.message("es6.import.options.tab");
      }
    };
  }
}
