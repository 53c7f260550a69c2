/*
 * Gives the generic CodeStyleSettingsCustomDataSynchronizer base the TypeScript language from
 * JavaScriptSupportLoader, paired with the TypeScriptCodeStyleSettings class, in the same way as
 * the JavaScript synchronizer in this package.
 */
package com.intellij.lang.javascript.settings

import com.intellij.lang.Language
import com.intellij.lang.javascript.JavaScriptSupportLoader
import com.intellij.lang.typescript.formatter.TypeScriptCodeStyleSettings
import com.intellij.psi.codeStyle.CodeStyleSettingsCustomDataSynchronizer

class TypeScriptCodeStyleSettingsCustomDataSynchronizer : CodeStyleSettingsCustomDataSynchronizer<TypeScriptCodeStyleSettings>() {
  override fun getLanguage(): Language = JavaScriptSupportLoader.TYPESCRIPT
  override fun getCustomCodeStyleSettingsClass(): Class<TypeScriptCodeStyleSettings> = TypeScriptCodeStyleSettings::class.java
}
