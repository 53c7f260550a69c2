// Stand-in for the host platform: collects the scope providers of the contributors and gives the scopes for a place.
package com.intellij.polySymbols.query

import com.intellij.psi.PsiElement

class PolySymbolQueryScopeProviderRegistrar {
  private val providers = mutableListOf<Pair<List<Class<out PsiElement>>, (PsiElement) -> PolySymbolScope>>()

  fun forPsiLocations(vararg locations: Class<out PsiElement>): PsiLocationsBuilder = PsiLocationsBuilder(locations.toList())

  inner class PsiLocationsBuilder internal constructor(private val locations: List<Class<out PsiElement>>) {
    fun contributeScopeProvider(provider: (PsiElement) -> PolySymbolScope) {
      providers.add(locations to provider)
    }
  }

  /** The scopes of every provider registered for a class the location is an instance of. */
  fun getScopes(location: PsiElement): List<PolySymbolScope> =
    providers.filter { (classes, _) -> classes.any { it.isInstance(location) } }.map { it.second(location) }
}
