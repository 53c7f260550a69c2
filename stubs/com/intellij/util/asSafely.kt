// Stand-in for the host platform: a safe cast for Kotlin callers.
package com.intellij.util

inline fun <reified T> Any?.asSafely(): T? = this as? T
