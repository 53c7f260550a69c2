// Stand-in for the host platform: finds the project a component belongs to; the stand-in has one window, over
// the project of the working folder.
package com.intellij.openapi.project;

import com.intellij.idea.Host;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Component;
import java.nio.file.Path;

public final class ProjectUtil {
  private static Project ourProject;

  private ProjectUtil() {
  }

  public static synchronized @NotNull Project guessCurrentProject(@Nullable Component component) {
    // The component is ignored in this stub; the platform first tries the project of the
    // component's context.
    if (ourProject == null) ourProject = Host.openProject(Path.of(System.getProperty("user.dir")));
    return ourProject;
  }
}
