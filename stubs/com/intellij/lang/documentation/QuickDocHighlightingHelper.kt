// Stand-in for the host platform: writes code fragments of quick documentation as HTML spans named by their text style.
package com.intellij.lang.documentation

import com.intellij.openapi.editor.colors.TextAttributesKey

object QuickDocHighlightingHelper {
  /** The text, HTML-escaped, in a span whose class is the root style the key falls back to. */
  @JvmStatic
  fun getStyledFragment(text: String, key: TextAttributesKey): String {
    var root = key
    while (root.fallbackAttributeKey != null) root = root.fallbackAttributeKey!!
    val escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
    return "<span class=\"${root.externalName}\">$escaped</span>"
  }

  @JvmStatic
  fun StringBuilder.appendStyledSignatureFragment(text: String, key: TextAttributesKey): StringBuilder =
    append(getStyledFragment(text, key))
}
