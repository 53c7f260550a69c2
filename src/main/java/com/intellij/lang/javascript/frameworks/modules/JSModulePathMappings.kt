/*
 * Defines the lookup contract over a collection of path substitutions, along with a shared empty
 * instance and a factory. The factory picks an implementation by size. commonPrefixLength compares
 * strings character by character without splitting a surrogate pair.
 */
package com.intellij.lang.javascript.frameworks.modules

import com.intellij.openapi.util.Pair

interface JSModulePathMappings<T : JSModulePathSubstitution> {

  val isEmpty: Boolean

  val substitutions: Collection<T>

  fun findMaxElementByPaths(textToMatch: String): Pair<out T, JSModuleMapping?>?

  fun findByMappedName(name: String): List<T>

  companion object {

    // A single shared instance that reports itself as empty and returns null or an empty list from
    // every query.
    private val empty = object : JSModulePathMappings<JSModulePathSubstitution> {
      override val isEmpty: Boolean
        get() = true

      override val substitutions: Collection<JSModulePathSubstitution>
        get() = emptyList()

      override fun findMaxElementByPaths(textToMatch: String): Pair<JSModulePathSubstitution, JSModuleMapping?>? {
        return null
      }

      override fun findByMappedName(name: String): List<JSModulePathSubstitution> {
        return emptyList()
      }
    }

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T : JSModulePathSubstitution> empty(): JSModulePathMappings<T> {
      // The unchecked cast is harmless because this instance never returns an element of T.
      return empty as JSModulePathMappings<T>
    }

    @JvmStatic
    fun <T : JSModulePathSubstitution> build(mappings: Collection<T>): JSModulePathMappings<T> {
      // More than five mappings select the Large implementation. For example, 6 mappings give
      // Large and 5 give Small.
      return (if (mappings.size > 5) JSModulePathMappingsLarge<T>(mappings) else JSModulePathMappingsSmall(mappings))
    }

  }
}

/**
 * Length of the common prefix, never ending in the middle of a surrogate pair.
 */
@Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
internal fun String.commonPrefixLength(other: CharSequence, ignoreCase: Boolean = false): Int {
  // Compares only up to the shorter length, so "abc" against "ab" stops at 2.
  val shortestLength = minOf(this.length, other.length)

  var i = 0
  while (i < shortestLength && this[i].equals(other[i], ignoreCase = ignoreCase)) {
    i++
  }
  // If the last matched char and the one after it form a surrogate pair in either string, step
  // back one. Otherwise the prefix would end between the pair's halves.
  if (this.hasSurrogatePairAt(i - 1) || other.hasSurrogatePairAt(i - 1)) {
    i--
  }
  return i
}
