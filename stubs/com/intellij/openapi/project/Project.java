// Stand-in for the host platform: an open project, which holds the project-level services.
package com.intellij.openapi.project;

import com.intellij.openapi.components.ComponentManager;

public interface Project extends ComponentManager {
}
