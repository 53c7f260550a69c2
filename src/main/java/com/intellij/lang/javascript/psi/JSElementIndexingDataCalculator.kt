/*
 * Defines an extension point whose implementations compute indexing data for the holders they
 * accept.
 */
package com.intellij.lang.javascript.psi

import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData
import com.intellij.openapi.extensions.ExtensionPointName

interface JSElementIndexingDataCalculator<T : JSIndexingDataHolder> {
  fun accepts(indexingDataHolder: JSIndexingDataHolder): Boolean

  fun calculate(dataHolder: T): JSElementIndexingData?

  companion object {
    fun <T : JSIndexingDataHolder> calculateIndexingData(indexingDataHolder: T): JSElementIndexingData? {
      // Extensions are tried in registration order, and the first one that accepts the holder does
      // the work. The result is null if none accepts or if the chosen one returns null.
      return EP_NAME.getExtensionList().firstOrNull { it.accepts(indexingDataHolder) }?.calculate(indexingDataHolder)
    }

    val EP_NAME: ExtensionPointName<JSElementIndexingDataCalculator<JSIndexingDataHolder>> =
      ExtensionPointName.create<JSElementIndexingDataCalculator<JSIndexingDataHolder>>("JavaScript.elementIndexingDataCalculator")
  }
}
