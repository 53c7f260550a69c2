// Stand-in for the host platform: an extension that registers which symbol scopes apply at which places.
package com.intellij.polySymbols.query

interface PolySymbolQueryScopeContributor {
  fun registerProviders(registrar: PolySymbolQueryScopeProviderRegistrar)
}
