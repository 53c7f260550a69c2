/*
 * Binds the JavaScript language to the JSCodeStyleSettings class for the generic
 * CodeStyleSettingsCustomDataSynchronizer base, which receives both only through the two overrides
 * below.
 */
package com.intellij.lang.javascript.settings

import com.intellij.lang.Language
import com.intellij.lang.javascript.JavascriptLanguage
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings
import com.intellij.psi.codeStyle.CodeStyleSettingsCustomDataSynchronizer

class JavaScriptCodeStyleSettingsCustomDataSynchronizer : CodeStyleSettingsCustomDataSynchronizer<JSCodeStyleSettings>() {
  override fun getLanguage(): Language = JavascriptLanguage
  override fun getCustomCodeStyleSettingsClass(): Class<JSCodeStyleSettings> = JSCodeStyleSettings::class.java
}
