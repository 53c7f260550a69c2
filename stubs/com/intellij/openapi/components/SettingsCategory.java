// Stand-in for the host platform: the group of settings a persistent state belongs to.
package com.intellij.openapi.components;

public enum SettingsCategory {
  CODE
}
