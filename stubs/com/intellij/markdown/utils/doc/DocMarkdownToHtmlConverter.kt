// Stand-in for the host platform: turns the Markdown of documentation texts into HTML (paragraphs, code spans, emphasis, links).
package com.intellij.markdown.utils.doc

import com.intellij.lang.Language
import com.intellij.openapi.project.Project

object DocMarkdownToHtmlConverter {
  private val CODE = Regex("`([^`]+)`")
  private val STRONG = Regex("\\*\\*(.+?)\\*\\*")
  private val EMPHASIS = Regex("(?<![*\\w])[*_](\\S(?:.*?\\S)?)[*_](?![*\\w])")
  private val LINK = Regex("\\[([^\\]]+)]\\(([^)\\s]+)\\)")

  /**
   * Converts only paragraphs and inline code, links, bold and italic, leaving project and language
   * unused; the platform converts full Markdown, lists included.
   */
  @JvmStatic
  fun convert(project: Project, markdownText: String, language: Language?): String =
    markdownText.trim().split(Regex("\\n\\s*\\n")).filter { it.isNotBlank() }.joinToString("") { "<p>" + inline(it.trim()) + "</p>" }

  private fun inline(text: String): String {
    val codes = mutableListOf<String>()
    var result = CODE.replace(escape(text)) { codes.add(it.groupValues[1]); "\u0000${codes.size - 1}\u0000" }
    result = LINK.replace(result) { "<a href=\"${it.groupValues[2]}\">${it.groupValues[1]}</a>" }
    result = STRONG.replace(result) { "<b>${it.groupValues[1]}</b>" }
    result = EMPHASIS.replace(result) { "<i>${it.groupValues[1]}</i>" }
    return Regex("\u0000(\\d+)\u0000").replace(result) { "<code>" + codes[it.groupValues[1].toInt()] + "</code>" }
  }

  private fun escape(text: String): String = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
}
