// Stand-in for the host platform: counts changes to a project's roots (source folders, libraries).
package com.intellij.openapi.roots;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SimpleModificationTracker;
import org.jetbrains.annotations.NotNull;

@Service(Service.Level.PROJECT)
public final class ProjectRootModificationTracker extends SimpleModificationTracker {
  public static @NotNull ProjectRootModificationTracker getInstance(@NotNull Project project) {
    ProjectRootModificationTracker tracker = project.getService(ProjectRootModificationTracker.class);
    if (tracker == null) throw new IllegalStateException("No root tracker for " + project);
    return tracker;
  }
}
