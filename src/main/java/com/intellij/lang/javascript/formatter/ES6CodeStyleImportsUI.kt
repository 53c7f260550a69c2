/*
 * Builds the import-options settings form with the Kotlin UI DSL and exposes each control as a
 * public field so callers can read and set its value. Every control is created inside init while
 * the panel is built, in display order, so all lateinit fields are assigned once the constructor
 * returns. The caller supplies the texts for the absolute-path, paths and extension rows and
 * decides whether the import-type row appears.
 */
package com.intellij.lang.javascript.formatter

import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings.UseExplicitExtension
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings.UseImportType
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.EnumComboBoxModel
import com.intellij.ui.SimpleListCellRenderer
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.fields.ExpandableTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.ui.dsl.builder.columns
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBUI
import kotlin.jvm.JvmField

/**
 * Caller-supplied labels and help texts let one layout serve different settings pages;
 * hasImportType decides whether the import-type combo is placed in the form.
 */
class ES6CodeStyleImportsUI(
  absolutePathCheckboxTitle: String,
  pathsLabel: String,
  pathsHelpText: String,
  explicitExtensionText: (UseExplicitExtension) -> String,
  extensionsHelpText: String,
  hasImportType: Boolean,
) {
  /**
   * Exposed to Java as a plain field holding the finished form.
   */
  @JvmField
  val panel: DialogPanel

  /**
   * Each control field is set from a DSL cell's component during init, so after construction it
   * refers to a live widget, even myUseImportType when its row is hidden.
   */
  lateinit var myBlacklistImports: ExpandableTextField
  lateinit var myPathMappingBox: ComboBox<JSCodeStyleSettings.PathMappingOption>
  lateinit var myUseExplicitJSExtension: ComboBox<UseExplicitExtension>
  lateinit var myUseImportType: ComboBox<UseImportType>
  lateinit var myMergeImports: JBCheckBox
  lateinit var mySortMembers: JBCheckBox
  lateinit var mySortModuleName: JBCheckBox
  lateinit var myUseAbsolutePathJBCheckBox: JBCheckBox
  lateinit var myUseNodeModulesResolutionImports: JBCheckBox

  init {
    panel = panel {
      row {
        myMergeImports = checkBox(JavaScriptBundle.message("js.import.options.merge.import")).component
      }
      row {
        myUseAbsolutePathJBCheckBox = checkBox(absolutePathCheckboxTitle).component
      }
      row {
        myUseNodeModulesResolutionImports = checkBox(JavaScriptBundle.message("js.import.options.use.node.resolution")).component
      }
      // PARENT_GRID on the labeled rows puts their labels and fields in shared columns, so the
      // combos, path box and blacklist field line up.
      row(JavaScriptBundle.message("js.import.options.use.explicit.js.extension")) {
        val useExplicitExtension = EnumComboBoxModel(UseExplicitExtension::class.java)
        // Item text comes from the caller's function; the empty string is shown only for a null
        // cell value.
        val result = comboBox(useExplicitExtension, SimpleListCellRenderer.create("") { explicitExtensionText(it) })
          .columns(25)
          .gap(RightGap.SMALL)
          .align(AlignX.FILL)
          .applyToComponent {
            // The combo starts on AUTO whatever the model's first constant is.
            this.selectedItem = UseExplicitExtension.AUTO
          }
        myUseExplicitJSExtension = result.component
        contextHelp(extensionsHelpText)
      }.layout(RowLayout.PARENT_GRID)
      if (hasImportType) {
        row(JavaScriptBundle.message("js.import.options.use.import-type")) {
          val result = comboBox(
            EnumComboBoxModel(UseImportType::class.java),
            SimpleListCellRenderer.create("") {
              // This when must cover all three UseImportType constants, because the lambda returns
              // its value.
              when (it) {
                UseImportType.AUTO -> JavaScriptBundle.message("js.import.options.use.import-type.auto")
                UseImportType.ALWAYS -> JavaScriptBundle.message("js.import.options.use.import-type.always")
                UseImportType.NEVER -> JavaScriptBundle.message("js.import.options.use.import-type.never")
              }
            }
          )
            .columns(25)
            .gap(RightGap.SMALL)
            .align(AlignX.FILL)
            .applyToComponent {
              this.selectedItem = UseImportType.AUTO
            }
          myUseImportType = result.component
          contextHelp(JavaScriptBundle.message("js.import.options.use.import-type.help"))
        }.layout(RowLayout.PARENT_GRID)
      }
      else {
        // Not shown in the panel; created so the property is always initialized
        myUseImportType = ComboBox(UseImportType.values())
        // Index 0 is the first constant in declaration order, so the hidden combo still holds a
        // value.
        myUseImportType.selectedIndex = 0
      }
      row(pathsLabel) {
        // No initial selection is forced here, unlike the other combos.
        myPathMappingBox = comboBox(EnumComboBoxModel(JSCodeStyleSettings.PathMappingOption::class.java), SimpleListCellRenderer.create("") {
          it.presentableText
        })
          .gap(RightGap.SMALL)
          .align(AlignX.FILL).component
        contextHelp(pathsHelpText)
      }.layout(RowLayout.PARENT_GRID)
      row(JavaScriptBundle.message("es6.import.options.blacklist.title")) {
        // The field holds one comma-joined string; the expanded editor splits it at commas into
        // one entry per line and rejoins the lines with commas, so "a,b" is edited as two lines.
        myBlacklistImports = expandableTextField({ StringUtil.split(it, ",") }, { StringUtil.join(it, ",") }).gap(RightGap.SMALL)
          .align(AlignX.FILL).component
        contextHelp(JavaScriptBundle.message("es6.import.options.not.import.help"))
      }.layout(RowLayout.PARENT_GRID)
      row {
        mySortMembers = checkBox(JavaScriptBundle.message("js.import.options.sort.members")).component
      }
      row {
        mySortModuleName = checkBox(JavaScriptBundle.message("js.import.options.sort.module.name")).component
      }
    }

    panel.border = JBUI.Borders.empty(10)
  }
}
