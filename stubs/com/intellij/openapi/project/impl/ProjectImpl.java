// Stand-in for the host platform: a project over a folder on disk, as the host start opens it.
package com.intellij.openapi.project.impl;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.impl.ComponentManagerImpl;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.nio.file.Path;

public final class ProjectImpl extends ComponentManagerImpl implements Project {
  private final Path myBaseDir;

  public ProjectImpl(@NotNull Path baseDir) {
    myBaseDir = baseDir.toAbsolutePath().normalize();
  }

  @Override
  protected Service.Level getLevel() {
    return Service.Level.PROJECT;
  }

  @Override
  public @NotNull String getBasePath() {
    return myBaseDir.toString().replace('\\', '/');
  }

  @Override
  public String toString() {
    return "Project " + myBaseDir;
  }
}
