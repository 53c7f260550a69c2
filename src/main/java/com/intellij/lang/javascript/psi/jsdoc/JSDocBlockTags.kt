/*
 * Case-insensitive name matching over string collections, plus the jsdoc namespace and block-tags
 * symbol kind. The container factory picks a cheaper test for small collections and a hashed set
 * behind a first-letter filter for five or more names, while noDash lets dashed and undashed
 * spellings compare equal.
 */
package com.intellij.lang.javascript.psi.jsdoc

import com.intellij.polySymbols.PolySymbolQualifiedKind
import com.intellij.util.containers.CollectionFactory
import it.unimi.dsi.fastutil.ints.IntOpenHashSet
import java.util.Collections

const val NAMESPACE_JSDOC: String = "jsdoc"

const val JS_BLOCK_TAGS_VERSION: Int = 2

fun Collection<String>.toCaseInsensitiveCharSequenceSet(): Set<CharSequence> {
  val set = CollectionFactory.createCharSequenceSet(false, this.size)
  set.addAll(this)
  return Collections.unmodifiableSet(set)
}

fun Collection<String>.toCaseInsensitiveCharSequenceContainer(): CharSequenceContainer {
  return if (isEmpty()) {
    CharSequenceContainer { false }
  }
  else if (size == 1) {
    val theOnly = first()
    CharSequenceContainer { it.contentEquals(theOnly, true) }
  }
  else if (size < 5) {
    // Two to four names are scanned linearly with an ignore-case comparison, so no set is built.
    CharSequenceContainer { char -> this.any { char.contentEquals(it, true) } }
  }
  else {
    val set = CollectionFactory.createCharSequenceSet(false, this.size)
    set.addAll(this)
    // Cheap pre-check on the first letter before the set lookup
    val firstLetters = IntOpenHashSet().also { firstLetters ->
      for (item in set) {
        firstLetters.add(item[0].lowercaseChar().code)
      }
    }
    CharSequenceContainer {
      // The emptiness check guards it[0]; a query whose lowercased first letter matches no stored
      // name fails before the set lookup.
      it.isNotEmpty()
      && firstLetters.contains(it[0].lowercaseChar().code)
      && set.contains(it)
    }
  }
}

/**
 * Returns the receiver itself when it has no dash; otherwise returns a new builder with every '-'
 * removed, e.g. "type-def" becomes "typedef".
 */
fun CharSequence.noDash(): CharSequence {
  var dash = indexOf('-')
  if (dash < 0) return this

  val result = StringBuilder()
  var pos = 0
  while (dash >= 0) {
    result.append(this, pos, dash)
    pos = dash + 1
    dash = indexOf('-', pos)
  }
  result.append(this, pos, length)
  return result
}

val JSDOC_BLOCK_TAGS: PolySymbolQualifiedKind = PolySymbolQualifiedKind.get(NAMESPACE_JSDOC, "block-tags")
