/*
 * Builds an abstract code-style settings tab for generated JavaScript or TypeScript code, laying
 * out checkboxes, naming-prefix fields, a file-name-style combo box and an embedded commenter form
 * with the Kotlin UI DSL. The controls are created, and the lateinit fields bound to them, while
 * the rootPanel initializer runs during construction. resetImpl copies a CodeStyleSettings object
 * into the controls, apply writes them back, and isModified compares them field by field. All
 * three go through getCustomJSSettings and finish by delegating to the commenter form. Subclasses
 * supply the file type used for the editor highlighter.
 */
package com.intellij.lang.javascript.formatter

import com.intellij.application.options.CodeStyleAbstractPanel
import com.intellij.application.options.codeStyle.CommenterForm
import com.intellij.lang.Language
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.typescript.formatter.TypeScriptCodeStyleSettings
import com.intellij.openapi.application.ApplicationBundle
import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.highlighter.EditorHighlighter
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.FileTypeEditorHighlighterProviders
import com.intellij.openapi.project.ProjectUtil
import com.intellij.psi.codeStyle.CodeStyleSettings
import com.intellij.ui.EnumComboBoxModel
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.DslComponentProperty
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.util.ui.JBEmptyBorder
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.text.JTextComponent

/**
 * @param showVisibilityModifiers determines whether checkbox with "show visibility modifiers" should be shown or not
 * @param showJSDocTypesCheckbox determines whether checkbox with "include JSDoc types" should be shown or not
 * @param showTypeCastCheckbox determines whether checkbox with "use as-style " should be shown or not.
 */
abstract class JSGeneratedCodeStylePanel
/**
 * JvmOverloads gives Java callers constructors that omit trailing flags; each omitted flag
 * defaults to false, so its control is hidden.
 */
@JvmOverloads
constructor(language: Language,
            settings: CodeStyleSettings,
            private val showVisibilityModifiers: Boolean = false,
            private val showJSDocTypesCheckbox: Boolean = false,
            private val showTypeCastCheckbox: Boolean = false
) : CodeStyleAbstractPanel(language, null, settings) {

  // Every lateinit control below is assigned inside createPanel's applyToComponent blocks, so none
  // can be read before rootPanel has been built.
  private lateinit var usePublicModifierJBCheckBox: JBCheckBox
  private lateinit var preferAsTypeCastsJBCheckBox: JBCheckBox
  private lateinit var preferExplicitVarTypes: JBCheckBox
  private lateinit var preferExplicitReturnTypes: JBCheckBox
  private lateinit var preferExplicitExprReturnTypes: JBCheckBox
  private lateinit var fieldPrefixTextField: JTextComponent
  private lateinit var propertyPrefixTextField: JTextComponent
  private lateinit var filenameStyleBox: JComboBox<JSCodeStyleSettings.JSFileNameStyle>
  private lateinit var jsDocUseTypesCheckbox: JBCheckBox
  // Declared before rootPanel because createPanel embeds commenterPanel; Kotlin runs property
  // initializers in declaration order, so moving this below rootPanel would leave it unset while
  // the panel is built.
  private var commenterForm = CommenterForm(defaultLanguage, null)
  // True only while resetImpl fills the controls, so the onChanged hooks on the text fields and
  // combo box skip somethingChanged for programmatic updates. The checkboxes have no such hooks.
  private var insideUpdate: Boolean = false
  // Built once at construction; the finished panel is then passed to addPanelToWatch.
  private val rootPanel: JPanel = createPanel().also {
    addPanelToWatch(it)
  }

  private fun createPanel(): JPanel {
    val innerPanel = panel {
      row {
        // visible(false) only hides the checkbox. apply, isModified and resetImpl still read and
        // write it, so a hidden option keeps its stored value.
        checkBox(JavaScriptBundle.message("js.generated.use.public.modifier")).visible(showVisibilityModifiers).applyToComponent {
          usePublicModifierJBCheckBox = this
        }
      }
      row {
        checkBox(JavaScriptBundle.message("js.generated.use.as.cast")).visible(showTypeCastCheckbox).applyToComponent {
          preferAsTypeCastsJBCheckBox = this
        }
      }
      group(JavaScriptBundle.message("js.generated.types")) {
        buttonsGroup(JavaScriptBundle.message("js.generated.explicit.types")) {
          row {
            checkBox(JavaScriptBundle.message("js.generated.explicit.var.types")).applyToComponent {
              preferExplicitVarTypes = this
            }
          }
          row {
            checkBox(JavaScriptBundle.message("js.generated.explicit.return.types")).applyToComponent {
              preferExplicitReturnTypes = this
            }
          }
          row {
            checkBox(JavaScriptBundle.message("js.generated.explicit.return.expression.types")).applyToComponent {
              preferExplicitExprReturnTypes = this
            }
          }
        }
      }.visible(showTypeCastCheckbox)
      group(JavaScriptBundle.message("javascript.formatting.options.panel.naming.conventions")) {
        row(JavaScriptBundle.message("codestyle.ui.field.prefix")) {
          // The shared "naming" width group gives both prefix fields and the combo box the same
          // width.
          textField().widthGroup("naming").onChanged {
            if (!insideUpdate) {
              somethingChanged()
            }
          }.applyToComponent {
            fieldPrefixTextField = this
          }
        }
        row(JavaScriptBundle.message("codestyle.ui.property.prefix")) {
          textField().widthGroup("naming").onChanged {
            if (!insideUpdate) {
              somethingChanged()
            }
          }.applyToComponent {
            propertyPrefixTextField = this
          }
        }
        row(JavaScriptBundle.message("codestyle.ui.file.name.style")) {
          comboBox(EnumComboBoxModel(JSCodeStyleSettings.JSFileNameStyle::class.java),
                   FileNameStyleRenderer()).widthGroup("naming").onChanged {
            if (!insideUpdate) {
              somethingChanged()
            }
          }.applyToComponent {
            // The cast only narrows the static type, so filenameStyleBox can be read and written
            // with JSFileNameStyle values.
            filenameStyleBox = this as JComboBox<JSCodeStyleSettings.JSFileNameStyle>
          }
        }
      }
      group(JavaScriptBundle.message("javascript.formatting.options.panel.comments")) {
        row {
          checkBox(JavaScriptBundle.message("codestyle.ui.generated.jsdoc.use.types.checkbox")).visible(showJSDocTypesCheckbox)
            .applyToComponent {
              jsDocUseTypesCheckbox = this
              // Empty visual paddings keep the DSL from adding its usual padding around this
              // checkbox.
              putClientProperty(DslComponentProperty.VISUAL_PADDINGS, UnscaledGaps.EMPTY)
            }
        }
        row {
          cell(commenterForm.commenterPanel)
        }
      }
    }
    return panel {
      row {
        // Adds 10 pixels of top and left inset inside the scroll area; the outer panel's border is
        // zero.
        innerPanel.border = JBEmptyBorder(10, 10, 0, 0)
        scrollCell(innerPanel).align(Align.FILL).resizableColumn()
      }.resizableRow()
    }.withBorder(JBEmptyBorder(0))
  }

  override fun createHighlighter(scheme: EditorColorsScheme): EditorHighlighter {
    // The highlighter comes from the subclass's getFileType, and rootPanel serves only as the hint
    // for guessing the current project.
    return FileTypeEditorHighlighterProviders.getInstance().forFileType(fileType).getEditorHighlighter(ProjectUtil.guessCurrentProject(
      rootPanel), fileType, null, scheme)
  }

  override fun getRightMargin(): Int {
    // A fixed 60-column right margin, reported regardless of the settings passed in.
    return 60
  }

  override fun getTabTitle(): String {
    return ApplicationBundle.message("title.code.generation")
  }

  protected abstract override fun getFileType(): FileType

  override fun getPreviewText(): String {
    // Empty preview text, so the preview area has no sample code to show.
    return ""
  }

  override fun apply(settings: CodeStyleSettings) {
    val jsCodeStyleSettings = getCustomJSSettings(settings)
    jsCodeStyleSettings.FIELD_PREFIX = fieldPrefixTextField.text
    jsCodeStyleSettings.PROPERTY_PREFIX = propertyPrefixTextField.text
    // Casting to a non-null enum throws if the combo box has no selection; resetImpl always sets
    // one from FILE_NAME_STYLE.
    jsCodeStyleSettings.FILE_NAME_STYLE = filenameStyleBox.selectedItem as JSCodeStyleSettings.JSFileNameStyle

    jsCodeStyleSettings.USE_PUBLIC_MODIFIER = usePublicModifierJBCheckBox.isSelected
    jsCodeStyleSettings.PREFER_AS_TYPE_CAST = preferAsTypeCastsJBCheckBox.isSelected
    jsCodeStyleSettings.PREFER_EXPLICIT_TYPES_VARS_FIELDS = preferExplicitVarTypes.isSelected
    jsCodeStyleSettings.PREFER_EXPLICIT_TYPES_FUNCTION_RETURNS = preferExplicitReturnTypes.isSelected
    jsCodeStyleSettings.PREFER_EXPLICIT_TYPES_FUNCTION_EXPRESSION_RETURNS = preferExplicitExprReturnTypes.isSelected

    // JSDOC_INCLUDE_TYPES is written only for TypeScript settings; for plain JavaScript settings
    // the checkbox state is discarded.
    if (jsCodeStyleSettings is TypeScriptCodeStyleSettings) {
      jsCodeStyleSettings.JSDOC_INCLUDE_TYPES = jsDocUseTypesCheckbox.isSelected
    }
    // Settings handled by the commenter form are written last, from the full settings object
    // rather than the JS-specific one.
    commenterForm.apply(settings)
  }

  override fun isModified(settings: CodeStyleSettings): Boolean {
    val jsCodeStyleSettings = getCustomJSSettings(settings)
    if (jsCodeStyleSettings.FIELD_PREFIX != fieldPrefixTextField.text) return true
    if (jsCodeStyleSettings.PROPERTY_PREFIX != propertyPrefixTextField.text) return true
    // Compares the enum constant with the selected Object using equals, so no cast is needed here.
    if (jsCodeStyleSettings.FILE_NAME_STYLE != filenameStyleBox.selectedItem) return true
    if (jsCodeStyleSettings.PREFER_AS_TYPE_CAST != preferAsTypeCastsJBCheckBox.isSelected) return true
    if (jsCodeStyleSettings.PREFER_EXPLICIT_TYPES_VARS_FIELDS != preferExplicitVarTypes.isSelected) return true
    if (jsCodeStyleSettings.PREFER_EXPLICIT_TYPES_FUNCTION_RETURNS != preferExplicitReturnTypes.isSelected) return true
    if (jsCodeStyleSettings.PREFER_EXPLICIT_TYPES_FUNCTION_EXPRESSION_RETURNS != preferExplicitExprReturnTypes.isSelected) return true
    if (jsCodeStyleSettings.USE_PUBLIC_MODIFIER != usePublicModifierJBCheckBox.isSelected) return true

    // Mirrors apply: the JSDoc checkbox counts as a change only when the settings are TypeScript
    // settings.
    if (jsCodeStyleSettings is TypeScriptCodeStyleSettings) {
      if (jsCodeStyleSettings.JSDOC_INCLUDE_TYPES != jsDocUseTypesCheckbox.isSelected) return true
    }
    // Reached only when every JS field matches, so the commenter form decides the result last.
    return commenterForm.isModified(settings)
  }

  override fun getPanel(): JComponent {
    return rootPanel
  }

  protected override fun resetImpl(settings: CodeStyleSettings) {
    try {
      // Set before any control changes so none of the onChanged hooks fire somethingChanged; the
      // finally block clears it even if reading the settings throws.
      insideUpdate = true
      val jsCodeStyleSettings = getCustomJSSettings(settings)
      fieldPrefixTextField.text = jsCodeStyleSettings.FIELD_PREFIX
      propertyPrefixTextField.text = jsCodeStyleSettings.PROPERTY_PREFIX
      filenameStyleBox.selectedItem = jsCodeStyleSettings.FILE_NAME_STYLE

      usePublicModifierJBCheckBox.isSelected = jsCodeStyleSettings.USE_PUBLIC_MODIFIER
      preferAsTypeCastsJBCheckBox.isSelected = jsCodeStyleSettings.PREFER_AS_TYPE_CAST
      preferExplicitVarTypes.isSelected = jsCodeStyleSettings.PREFER_EXPLICIT_TYPES_VARS_FIELDS
      preferExplicitReturnTypes.isSelected = jsCodeStyleSettings.PREFER_EXPLICIT_TYPES_FUNCTION_RETURNS
      preferExplicitExprReturnTypes.isSelected = jsCodeStyleSettings.PREFER_EXPLICIT_TYPES_FUNCTION_EXPRESSION_RETURNS
      // With JavaScript settings the checkbox is cleared to false. apply ignores it for them, so
      // it cannot later show up as a change in isModified.
      jsDocUseTypesCheckbox.isSelected = jsCodeStyleSettings is TypeScriptCodeStyleSettings && jsCodeStyleSettings.JSDOC_INCLUDE_TYPES
      commenterForm.reset(settings)
    } finally {
      insideUpdate = false
    }
  }

  private fun getCustomJSSettings(settings: CodeStyleSettings): JSCodeStyleSettings {
    // getSettingsClass picks the settings class for defaultLanguage. The TypeScript checks in
    // apply, isModified and resetImpl depend on it returning a TypeScriptCodeStyleSettings
    // instance for TypeScript.
    return settings.getCustomSettings(JSCodeStyleSettings.getSettingsClass(defaultLanguage))
  }

}
