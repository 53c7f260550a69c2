/*
 * Set of component props with lookup by name.
 */
package com.intellij.lang.javascript.frameworks.jsx

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
interface JSXProps {
  /**
   * Linear scan; if names repeat, the first match in values order wins.
   */
  fun get(name: String): JSXProp? {
    return values.find { it.name == name }
  }

  val values: Collection<JSXProp>
}
