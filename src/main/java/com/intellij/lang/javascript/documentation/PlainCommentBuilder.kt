/*
 * Gathers comment lines unchanged. Each CharSequence append ends with a newline, single characters
 * are added as they are, and toString returns the text gathered so far.
 */
package com.intellij.lang.javascript.documentation

import com.intellij.util.text.CharSequenceSubSequence

class PlainCommentBuilder : Appendable {
  private val result = StringBuilder()

  override fun toString(): String {
    return result.toString()
  }

  override fun append(c: Char): Appendable {
    result.append(c)
    return this
  }

  override fun append(csq: CharSequence): Appendable {
    result.append(csq)
    result.append('\n')
    return this
  }

  /**
   * The ranged overload goes through the single-sequence append, so it also adds a newline.
   */
  override fun append(csq: CharSequence, start: Int, end: Int): Appendable {
    append(CharSequenceSubSequence(csq, start, end))
    return this
  }
}
