/*
 * Builds the punctuation settings tab for a JavaScript-family language and moves its choices to
 * and from JSCodeStyleSettings. The DSL panel is built while the object is constructed, and that
 * build assigns every lateinit box, so the boxes exist before any settings method runs. resetImpl
 * copies the stored values into the boxes, isModified compares the boxes with the stored values,
 * and apply writes the boxes back. All three find the settings object through getCustomJSSettings.
 * The built panel is handed to addPanelToWatch of the base class, so its components are watched
 * for edits.
 */
package com.intellij.lang.javascript.formatter.punctuation

import com.intellij.application.options.CodeStyleAbstractPanel
import com.intellij.lang.Language
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings.TrailingCommaOption
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.ui.ComboBox
import com.intellij.psi.codeStyle.CodeStyleSettings
import com.intellij.ui.SimpleListCellRenderer
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.dsl.builder.panel
import javax.swing.DefaultComboBoxModel
import javax.swing.JComponent

/**
 * The punctuation tab: semicolons after statements, the quotes of string literals and trailing commas, each with
 * whether the formatter enforces it in existing code.
 *
 * @param showTrailingComma whether the trailing comma choice is shown
 */
abstract class JSCodeStylePunctuationPanel(language: Language,
                                           settings: CodeStyleSettings,
                                           private val showTrailingComma: Boolean) : CodeStyleAbstractPanel(language, null, settings) {
  /**
   * Each Boolean combo box holds exactly true and false: true is shown with the first wording of
   * its row and false with the second.
   */
  private lateinit var useSemicolonBox: ComboBox<Boolean>
  private lateinit var forceSemicolonBox: JBCheckBox
  private lateinit var useDoubleQuotesBox: ComboBox<Boolean>
  private lateinit var forceQuotesBox: JBCheckBox
  private lateinit var trailingCommaBox: ComboBox<TrailingCommaOption>

  /**
   * Each renderer maps an item to a bundle message; the empty string passed to
   * SimpleListCellRenderer.create is the text shown for a null item.
   */
  private val rootPanel: JComponent = panel {
    row {
      useSemicolonBox = comboBox(DefaultComboBoxModel(arrayOf(true, false)), SimpleListCellRenderer.create("") {
        JavaScriptBundle.message(if (it) "js.punctuation.semicolon.use" else "js.punctuation.semicolon.dont.use")
      }).component
      forceSemicolonBox = checkBox(JavaScriptBundle.message("js.punctuation.enforce")).component
    }
    row {
      useDoubleQuotesBox = comboBox(DefaultComboBoxModel(arrayOf(true, false)), SimpleListCellRenderer.create("") {
        JavaScriptBundle.message(if (it) "js.punctuation.quotes.double" else "js.punctuation.quotes.single")
      }).component
      forceQuotesBox = checkBox(JavaScriptBundle.message("js.punctuation.enforce")).component
    }
    // When showTrailingComma is false the row is hidden rather than left out, so trailingCommaBox
    // still exists and is still read and written by apply, isModified and resetImpl. A hidden box
    // keeps the value resetImpl loaded, so the setting passes through unchanged.
    row(JavaScriptBundle.message("js.punctuation.trailing.comma")) {
      trailingCommaBox = comboBox(DefaultComboBoxModel(TrailingCommaOption.values()), SimpleListCellRenderer.create("") {
        when (it) {
          TrailingCommaOption.Keep -> JavaScriptBundle.message("js.punctuation.trailing.comma.keep")
          TrailingCommaOption.WhenMultiline -> JavaScriptBundle.message("js.punctuation.trailing.comma.add")
          TrailingCommaOption.Remove -> JavaScriptBundle.message("js.punctuation.trailing.comma.remove")
        }
      }).component
    }.visible(showTrailingComma)
  }.also { addPanelToWatch(it) }

  protected abstract override fun getFileType(): FileType

  override fun getTabTitle(): String = JavaScriptBundle.message("js.punctuation.tab")

  override fun getRightMargin(): Int = -1

  override fun getPreviewText(): String? = null

  override fun getPanel(): JComponent = rootPanel

  override fun apply(settings: CodeStyleSettings) {
    val jsSettings = getCustomJSSettings(settings)
    // The combo selections are cast back to the item types their models were built from: Boolean,
    // or TrailingCommaOption.
    jsSettings.USE_SEMICOLON_AFTER_STATEMENT = useSemicolonBox.selectedItem as Boolean
    jsSettings.FORCE_SEMICOLON_STYLE = forceSemicolonBox.isSelected
    jsSettings.USE_DOUBLE_QUOTES = useDoubleQuotesBox.selectedItem as Boolean
    jsSettings.FORCE_QUOTE_STYlE = forceQuotesBox.isSelected
    jsSettings.ENFORCE_TRAILING_COMMA = trailingCommaBox.selectedItem as TrailingCommaOption
  }

  override fun isModified(settings: CodeStyleSettings): Boolean {
    val jsSettings = getCustomJSSettings(settings)
    // Each selected item is compared as an object with !=, so a stored Boolean equals a selection
    // holding the same Boolean. Any one differing field makes the whole tab count as modified.
    return jsSettings.USE_SEMICOLON_AFTER_STATEMENT != useSemicolonBox.selectedItem ||
           jsSettings.FORCE_SEMICOLON_STYLE != forceSemicolonBox.isSelected ||
           jsSettings.USE_DOUBLE_QUOTES != useDoubleQuotesBox.selectedItem ||
           jsSettings.FORCE_QUOTE_STYlE != forceQuotesBox.isSelected ||
           jsSettings.ENFORCE_TRAILING_COMMA != trailingCommaBox.selectedItem
  }

  override fun resetImpl(settings: CodeStyleSettings) {
    val jsSettings = getCustomJSSettings(settings)
    // Selecting by value works because each stored setting is one of the items in its model: true,
    // false or a TrailingCommaOption value.
    useSemicolonBox.selectedItem = jsSettings.USE_SEMICOLON_AFTER_STATEMENT
    forceSemicolonBox.isSelected = jsSettings.FORCE_SEMICOLON_STYLE
    useDoubleQuotesBox.selectedItem = jsSettings.USE_DOUBLE_QUOTES
    forceQuotesBox.isSelected = jsSettings.FORCE_QUOTE_STYlE
    trailingCommaBox.selectedItem = jsSettings.ENFORCE_TRAILING_COMMA
  }

  /**
   * The settings class is chosen from defaultLanguage, so which custom settings object is read and
   * written depends on the language the panel was made for.
   */
  private fun getCustomJSSettings(settings: CodeStyleSettings): JSCodeStyleSettings =
    settings.getCustomSettings(JSCodeStyleSettings.getSettingsClass(defaultLanguage))
}
