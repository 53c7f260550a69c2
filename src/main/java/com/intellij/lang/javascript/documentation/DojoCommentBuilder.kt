/*
 * Turns Dojo-style doc comment lines, given one per append call, into JSDoc-like text that builds
 * up in a buffer and is read back with toString. Frame lines and bare headers are dropped, and
 * summary and description prefixes are stripped. An example section keeps the text of its '|'
 * lines, and 'name: type' lines become @param tags. Two flags carry state from one call to the
 * next, so lines must arrive in comment order.
 */
package com.intellij.lang.javascript.documentation

import com.intellij.util.text.CharSequenceSubSequence

class DojoCommentBuilder : Appendable {
  private val result = StringBuilder()
  private var exampleStarted = false
  private var paramsStarted = false

  override fun toString(): String {
    return result.toString()
  }

  override fun append(c: Char): Appendable {
    result.append(c)
    return this
  }

  override fun append(csq: CharSequence): Appendable {
    val line = csq.trim()
    // A line made only of slashes, such as '///', is a frame and writes nothing, not even a
    // newline. An empty line falls through to the blank case.
    if (line.isNotEmpty() && line.none { it != '/' }) {
      return this
    }
    when {
      line.contentEquals(SUMMARY, ignoreCase = true) -> return this
      line.contentEquals(PARAMETERS_COLON, ignoreCase = true) -> return this
      line.startsWith(SUMMARY_COLON, ignoreCase = true) -> result.append(line.subSequence(SUMMARY_COLON.length, line.length).trim())
      // Only the summary prefix ignores case; 'description:' and 'example:' must be lowercase.
      line.startsWith(DESCRIPTION_COLON) -> result.append(line.subSequence(DESCRIPTION_COLON.length, line.length).trim())
      line.startsWith(EXAMPLE_COLON) -> {
        exampleStarted = true
        result.append("@example")
      }
      line.startsWith('|') && exampleStarted -> result.append(line.subSequence(1, line.length))
      line.isBlank() -> {
        if (paramsStarted) {
          result.append("@description ")
          paramsStarted = false
        }
      }
      else -> {
        val colon = line.indexOf(':')
        // a parameter line is indented by at most two spaces or tabs
        if (colon >= 0 && csq
            .takeWhile { it == ' ' || it == '\t' }
            .count() <= 2) {
          val id = line.subSequence(0, colon)
          // A key that contains whitespace is not a parameter name, so the line is kept as plain
          // text.
          if (id.all { !it.isWhitespace() }) {
            paramsStarted = true
            result.append("@param ")
            result.append(id)
            val type = line.subSequence(colon + 1, line.length).trim()
            when {
              // For example, 'name: String' gives '@param name {String}' plus a newline and
              // returns early, while 'name: the user name' appends the text after a space.
              type.isNotEmpty() && type.none { it.isWhitespace() } -> {
                result.append(" {").append(type).append("}")
                result.append('\n')
                return this
              }
              type.isNotEmpty() -> result.append(" ").append(type)
            }
          }
          else {
            appendEscapingMarkdown(line)
          }
        }
        else {
          appendEscapingMarkdown(line)
        }
      }
    }
    result.append('\n')
    return this
  }

  override fun append(csq: CharSequence, start: Int, end: Int): Appendable {
    append(CharSequenceSubSequence(csq, start, end))
    return this
  }

  private fun appendEscapingMarkdown(line: CharSequence) {
    // Inside a parameter section, a leading '-', '+', '*' or '|' is escaped with a backslash so it
    // stays literal text.
    if (paramsStarted && needsEscaping(line.getOrNull(0))) {
      result.append('\\')
    }
    result.append(line)
  }


  companion object {
    private const val SUMMARY = "summary"

    private const val SUMMARY_COLON = "summary:"
    private const val DESCRIPTION_COLON = "description:"
    private const val PARAMETERS_COLON = "parameters:"
    private const val EXAMPLE_COLON = "example:"


    @JvmStatic
    fun isDojoCommentFirstLine(line: CharSequence): Boolean {
      val trimmed = line.trim()
      // True for a line of only slashes, including one that is empty after trimming, or for a line
      // that starts a summary.
      return trimmed.none { it != '/' }
             || trimmed.contentEquals(SUMMARY, ignoreCase = true)
             || trimmed.startsWith(SUMMARY_COLON, ignoreCase = true)
    }

    private fun needsEscaping(c: Char?): Boolean {
      return c != null && (c == '-' || c == '+' || c == '*' || c == '|')
    }
  }
}
