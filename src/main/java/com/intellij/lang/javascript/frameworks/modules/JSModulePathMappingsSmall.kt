/*
 * Matches reference text the same way as the indexed variant, but by a linear scan of every
 * substitution on each call, with nothing cached. An exact pattern match returns at once. Among
 * wildcard matches, the one with the longest prefix wins, and on a tie the earlier one is kept
 * because the comparison is strict.
 */
package com.intellij.lang.javascript.frameworks.modules

import com.intellij.openapi.util.Pair

internal class JSModulePathMappingsSmall<T : JSModulePathSubstitution>(substitutions: Collection<T>)
  : JSModulePathMappingsBase<T>(substitutions) {

  override val isEmpty: Boolean get() = substitutions.isEmpty()

  override fun findMaxElementByPaths(textToMatch: String): Pair<T, JSModuleMapping?>? {
    var matchedElement: Pair<T, JSModuleMapping?>? = null
    // Starting at -1 lets a pattern with an empty prefix, such as "*", still match.
    var longestMatchPrefixLength = -1
    for (path in substitutions) {
      val pattern = path.getPattern()
      var prefixMatchIndex = pattern.indexOf("*")
      var suffixMatchIndex: Int = prefixMatchIndex + 1

      if (path.canStartWith()) {
        prefixMatchIndex = pattern.length
        suffixMatchIndex = prefixMatchIndex
      }

      if (prefixMatchIndex != -1) {
        val prefix = pattern.substring(0, prefixMatchIndex)
        val suffix = pattern.substring(suffixMatchIndex)

        if (checkMatch(textToMatch, prefix, suffix) && prefix.length > longestMatchPrefixLength) {
          longestMatchPrefixLength = prefix.length
          val s = textToMatch.substring(prefix.length, textToMatch.length - suffix.length)
          matchedElement = Pair.create(path, JSModuleMapping(s))
        }
      }
      else if (pattern == textToMatch) {
        return Pair.create(path, null)
      }
    }
    return matchedElement
  }

  private fun checkMatch(unquotedRefText: String, prefix: String, suffix: String): Boolean {
    // The length check runs before checkPrefix, so str[i] there stays within bounds.
    return unquotedRefText.length >= prefix.length + suffix.length
           && checkPrefix(unquotedRefText, prefix)
           && unquotedRefText.endsWith(suffix)
  }

  @SuppressWarnings("SameParameterValue")
  private fun checkPrefix(str: String, prefix: String): Boolean {
    // This compares the characters from the end of the prefix back to index 0; an empty prefix
    // always passes.
    var i = prefix.length - 1
    while (i >= 0) {
      if (str[i] != prefix[i]) return false
      i--
    }
    return true
  }

  override fun equals(other: Any?): Boolean = other === this || other is JSModulePathMappingsBase<*> && other.substitutions == substitutions

  override fun hashCode(): Int = substitutions.hashCode()
}
