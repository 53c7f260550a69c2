// Stand-in for the host platform: the standard file scopes of a project.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public final class ProjectScope {
  private ProjectScope() {
  }

  /** The library files of the project: the host stand-in attaches no libraries, so none. */
  public static @NotNull GlobalSearchScope getLibrariesScope(@NotNull Project project) {
    return GlobalSearchScope.notScope(GlobalSearchScope.projectScope(project));
  }
}
