/*
 * Resolves a module reference text against path substitutions. Each pattern is either an exact
 * string or a prefix and suffix split at its first "*", or at its end when canStartWith is true.
 * buildData runs lazily, once, and indexes the patterns into an exact-match map and a TreeMap
 * keyed by prefix. findMaxElementByPaths checks the exact map first. It then walks the keys at or
 * below the text in descending order, so a longer prefix of the text is tried before a shorter
 * one.
 */
package com.intellij.lang.javascript.frameworks.modules

import com.intellij.openapi.util.Pair
import com.intellij.util.SmartList
import java.util.TreeMap

internal class JSModulePathMappingsLarge<T : JSModulePathSubstitution>(substitutions: Collection<T>)
  : JSModulePathMappingsBase<T>(substitutions) {

  /**
   * PUBLICATION mode lets concurrent first calls each build the data; only one result is kept.
   */
  private val pathsData: PathsData<T> by lazy(LazyThreadSafetyMode.PUBLICATION) { buildData() }

  override val isEmpty: Boolean get() = substitutions.isEmpty()

  override fun findMaxElementByPaths(textToMatch: String): Pair<T, JSModuleMapping?>? {
    if (textToMatch.isEmpty()) return null

    val data: PathsData<T> = pathsData

    data.straightMappings[textToMatch]?.let { substitution ->
      return Pair.create(substitution, null)
    }

    var maxPrefixLength = textToMatch.length
    // For the text "@app/x.js" with keys "@" and "@app/", the key "@app/" is visited first.
    for ((prefix, patterns) in data.patternMappings.headMap(textToMatch, true).descendingMap()) {
      // A true prefix of the text is shared by every key that sorts between it and the text, so a
      // key longer than the smallest common prefix seen so far cannot be a prefix of the text.
      if (prefix.length > maxPrefixLength) continue
      val commonPrefixLength = textToMatch.commonPrefixLength(prefix)
      // Common prefixes only shrink as the keys descend, so once one falls below every pattern
      // prefix, no later key can match.
      if (commonPrefixLength < data.shortestPrefixLength) break
      maxPrefixLength = minOf(maxPrefixLength, commonPrefixLength)
      if (commonPrefixLength == prefix.length) {
        for ((suffix, pathSubstitution) in patterns) {
          // The length check keeps the prefix and suffix from overlapping; for example, "a*a" does
          // not match "a".
          if (textToMatch.length >= suffix.length + prefix.length && textToMatch.endsWith(suffix)) {
            // For the prefix "@app/", the suffix ".js" and the text "@app/x.js", the result is
            // "x".
            val s = textToMatch.substring(prefix.length, textToMatch.length - suffix.length)
            return Pair.create(pathSubstitution, JSModuleMapping(s))
          }
        }
      }
    }
    return null
  }

  private fun buildData(): PathsData<T> {
    val straightMappings = mutableMapOf<String, T>()
    val patternMappings = TreeMap<String, MutableList<PatternData<T>>>()
    // This stays at MAX_VALUE only when no pattern has a wildcard, and then the TreeMap is empty.
    var shortestPrefixLength = Int.MAX_VALUE
    for (t in substitutions) {
      val pattern = t.getPattern()
      var prefixMatchIndex = pattern.indexOf("*")
      var suffixMatchIndex: Int = prefixMatchIndex + 1
      if (t.canStartWith()) {
        prefixMatchIndex = pattern.length
        suffixMatchIndex = prefixMatchIndex
      }
      if (prefixMatchIndex == -1) {
        // For duplicate exact patterns, the last one wins.
        straightMappings[pattern] = t
        continue
      }
      val prefix = pattern.substring(0, prefixMatchIndex)
      val suffix = pattern.substring(suffixMatchIndex)
      shortestPrefixLength = minOf(prefix.length, shortestPrefixLength)
      // Patterns that share a prefix keep their input order, and lookup takes the first suffix
      // that matches.
      patternMappings
        .computeIfAbsent(prefix) { SmartList() }
        .add(PatternData(suffix, t))
    }

    return PathsData(straightMappings, patternMappings, shortestPrefixLength)
  }

  override fun equals(other: Any?): Boolean {
    // Equality depends only on the substitutions, so any JSModulePathMappingsBase over an equal
    // collection compares equal.
    return other === this || other is JSModulePathMappingsBase<*> && other.substitutions == substitutions
  }

  override fun hashCode(): Int = substitutions.hashCode()

  private data class PathsData<T : JSModulePathSubstitution>(
    val straightMappings: Map<String, T>,
    val patternMappings: TreeMap<String, MutableList<PatternData<T>>>,
    val shortestPrefixLength: Int
  )

  private data class PatternData<T : JSModulePathSubstitution>(
    val suffix: String,
    val pathSubstitution: T
  )
}
