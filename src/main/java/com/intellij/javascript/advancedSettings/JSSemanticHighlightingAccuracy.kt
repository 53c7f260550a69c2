/*
 * Defines four semantic highlighting accuracy levels, each with a numeric level and a localized
 * display name.
 */
package com.intellij.javascript.advancedSettings

import com.intellij.lang.javascript.JavaScriptBundle

/**
 * Levels fall in steps of 20 from High at 100 to Limited at 40; toString returns bundle text
 * rather than the constant name.
 */
enum class JSSemanticHighlightingAccuracy(val level: Int) {
  High(100) {
    override fun toString(): String = JavaScriptBundle.message("advanced.setting.js.semantic.highlighting.accuracy.high")
  },
  Normal(80) {
    override fun toString(): String = JavaScriptBundle.message("advanced.setting.js.semantic.highlighting.accuracy.normal")
  },
  Basic(60) {
    override fun toString(): String = JavaScriptBundle.message("advanced.setting.js.semantic.highlighting.accuracy.basic")
  },
  Limited(40) {
    override fun toString(): String = JavaScriptBundle.message("advanced.setting.js.semantic.highlighting.accuracy.limited")
  }
}
