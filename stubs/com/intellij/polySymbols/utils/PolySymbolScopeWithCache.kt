// Stand-in for the host platform: a symbol scope that computes its symbols once and keeps them while its dependencies stay unchanged.
package com.intellij.polySymbols.utils

import com.intellij.model.Pointer
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.openapi.util.UserDataHolder
import com.intellij.polySymbols.PolySymbol
import com.intellij.polySymbols.PolySymbolQualifiedKind
import com.intellij.polySymbols.query.PolySymbolScope

abstract class PolySymbolScopeWithCache<T : Any, K>(
  protected val framework: String?,
  protected val project: Project,
  protected val dataHolder: UserDataHolder,
  protected val key: K,
) : PolySymbolScope {
  private var symbols: List<PolySymbol>? = null
  private var dependencies: List<Pair<ModificationTracker, Long>> = emptyList()

  protected abstract fun initialize(consumer: (PolySymbol) -> Unit, cacheDependencies: MutableSet<Any>)

  protected abstract fun provides(qualifiedKind: PolySymbolQualifiedKind): Boolean

  abstract override fun createPointer(): Pointer<out PolySymbolScopeWithCache<T, K>>

  @Synchronized
  private fun allSymbols(): List<PolySymbol> {
    symbols?.takeIf { dependencies.all { (tracker, count) -> tracker.modificationCount == count } }?.let { return it }
    val result = mutableListOf<PolySymbol>()
    val cacheDependencies = mutableSetOf<Any>()
    initialize({ result.add(it) }, cacheDependencies)
    // Only ModificationTracker entries are checked later; other dependencies such as files or PSI
    // elements, which the platform's cache also tracks, never invalidate this cache.
    dependencies = cacheDependencies.filterIsInstance<ModificationTracker>().map { it to it.modificationCount }
    symbols = result
    return result
  }

  override fun getSymbols(qualifiedKind: PolySymbolQualifiedKind): List<PolySymbol> =
    if (provides(qualifiedKind)) allSymbols().filter { it.qualifiedKind == qualifiedKind } else emptyList()

  override fun equals(other: Any?): Boolean =
    other != null && other.javaClass == javaClass && (other as PolySymbolScopeWithCache<*, *>).key == key &&
    other.project == project && other.framework == framework

  override fun hashCode(): Int = javaClass.hashCode() * 31 + (key?.hashCode() ?: 0)
}
