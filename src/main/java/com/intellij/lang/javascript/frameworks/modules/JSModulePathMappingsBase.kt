/*
 * Keeps the substitutions and builds, on first use, an index from mappedName to the substitutions
 * that share it. findByMappedName reads that index.
 */
package com.intellij.lang.javascript.frameworks.modules

abstract class JSModulePathMappingsBase<T : JSModulePathSubstitution> internal constructor(
  final override val substitutions: Collection<T>,
) : JSModulePathMappings<T> {

  /**
   * The PUBLICATION mode lets concurrent first calls each compute the map, but only one result is
   * stored.
   */
  private val byMappedName: Map<String, List<T>> by lazy(LazyThreadSafetyMode.PUBLICATION) {
    substitutions.groupBy { it.mappedName }
  }

  override fun findByMappedName(name: String): List<T> = byMappedName[name] ?: emptyList()
}
