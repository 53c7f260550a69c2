/*
 * Signals a type engine context change: the count stays 0 while the current context equals the one
 * captured at creation, otherwise 1.
 */
package com.intellij.lang.javascript.evaluation

import com.intellij.openapi.util.ModificationTracker

class JSTypeEngineContextTracker : ModificationTracker {
  private val initialValue = getValueToTrack()

  override fun getModificationCount(): Long = if (getValueToTrack() == initialValue) 0L else 1L

  private fun getValueToTrack(): JSTypeEngineContext = getCurrentJSTypeEngineContext()
}
