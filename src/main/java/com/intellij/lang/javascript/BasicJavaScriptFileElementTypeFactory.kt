package com.intellij.lang.javascript

import com.intellij.lang.Language
import com.intellij.openapi.components.service
import com.intellij.psi.tree.IFileElementType

/**
 * Makes the file element type of a dialect; the companion goes through the registered service.
 */
interface BasicJavaScriptFileElementTypeFactory {
  fun create(language: Language): IFileElementType

  companion object {
    /**
     * Looks the service up on every call, and throws if no implementation is registered.
     */
    fun create(language: Language): IFileElementType = service<BasicJavaScriptFileElementTypeFactory>().create(language)
  }
}
