/*
 * Props set with no entries, so every get lookup returns null.
 */
package com.intellij.lang.javascript.frameworks.jsx

internal object JSXEmptyProps : JSXProps {
  override val values: Collection<JSXProp>
    get() = listOf()
}
