package com.intellij.lang.javascript.psi.jsdoc.impl

import com.intellij.lang.javascript.psi.jsdoc.JSDocCustomTagsHandler
import com.intellij.openapi.extensions.ExtensionsArea

/**
 * One registration of the custom tags handler extension point: the handler class is named by the
 * `implementation` attribute and created on first use.
 */
class JSDocCustomTagsHandlerEP {
  @JvmField
  var implementation: String? = null

  /**
   * Loaded and instantiated once per registration, on first read, through the class loader of this
   * bean class.
   */
  val handler: JSDocCustomTagsHandler by lazy {
    // A registration without implementation fails only when the handler is first read, not when it
    // is registered.
    val className = implementation ?: throw IllegalStateException("jsDocCustomTagsHandler without implementation")
    ExtensionsArea.instantiate(ExtensionsArea.loadClass(className, javaClass.classLoader), null) as JSDocCustomTagsHandler
  }
}
