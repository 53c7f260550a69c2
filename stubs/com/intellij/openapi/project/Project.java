// Stand-in for the host platform: an open project, which holds the project-level services.
package com.intellij.openapi.project;

import com.intellij.openapi.components.ComponentManager;
import org.jetbrains.annotations.Nullable;

public interface Project extends ComponentManager {
  /** The folder the project was opened on. */
  @Nullable String getBasePath();
}
