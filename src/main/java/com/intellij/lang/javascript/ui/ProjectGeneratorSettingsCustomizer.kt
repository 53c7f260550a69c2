package com.intellij.lang.javascript.ui

import com.intellij.ide.util.projectWizard.SettingsStep
import com.intellij.openapi.extensions.ExtensionPointName

interface ProjectGeneratorSettingsCustomizer {
  /**
   * Adds extra fields to a settings step of a project generator.
   * For example, such fields are used in specific project generators for extra options configuration.
   */
  fun addExtraFields(settingsStep: SettingsStep)

  /**
   * Checks whether [generatorName][generatorName] is applicable to this customizer.
   *
   * Only one customizer can be applied for a particular project generator.
   */
  fun isApplicable(generatorName: String): Boolean

  companion object {
    /**
     * Plugins register implementations under this name; getCustomizer reads the list on every call
     * rather than caching it.
     */
    val EP_NAME: ExtensionPointName<ProjectGeneratorSettingsCustomizer> = ExtensionPointName
      .create("JavaScript.projectGeneratorPanelCustomizer")

    @JvmStatic
    fun getCustomizer(generatorName: String): ProjectGeneratorSettingsCustomizer? {
      // Registration order decides: the first extension whose isApplicable returns true wins,
      // later matches are ignored, and null means no customizer applies.
      return EP_NAME.extensionList.firstOrNull { it.isApplicable(generatorName) }
    }
  }
}
