/*
 * Reads JavaScript and TypeScript feature flags from the IDE advanced settings by key, querying
 * them on each call.
 */
package com.intellij.javascript.advancedSettings

import com.intellij.lang.javascript.DialectDetector
import com.intellij.openapi.options.advanced.AdvancedSettings
import com.intellij.psi.PsiElement

fun isJsxClientComponentsEnabled(): Boolean = AdvancedSettings.getBoolean("js.jsx.client.components")

fun isJsxAdvancedAnnotatorEnabled(): Boolean = AdvancedSettings.getBoolean("js.jsx.advanced.annotator")

/**
 * TypeScript places always count as enabled; other places follow the plain JavaScript flag.
 */
fun isAdvancedAnnotatorEnabled(place: PsiElement): Boolean = DialectDetector.isTypeScript(place) || isJsAdvancedAnnotatorEnabled()

fun isJsAdvancedAnnotatorEnabled(): Boolean = AdvancedSettings.getBoolean("js.js.advanced.annotator")

fun getHighlightingAccuracy(): JSSemanticHighlightingAccuracy {
  return AdvancedSettings.getEnum("js.semantic.highlighting.accuracy", JSSemanticHighlightingAccuracy::class.java)
}
