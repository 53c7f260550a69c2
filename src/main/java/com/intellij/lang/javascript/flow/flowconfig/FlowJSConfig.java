/*
 * Describes one parsed .flowconfig file: which files it includes or ignores, whether it is the
 * project's own config, its module name mapping, and lookup of module files by name. The string
 * constants are the section names and the config file name.
 */
package com.intellij.lang.javascript.flow.flowconfig;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FlowJSConfig {
  
  String INCLUDE = "include";
  
  String IGNORE = "ignore";
  
  String OPTIONS = "options";
  
  String LIBS = "libs";
  
  String VERSION = "version";
  
  String NAME = ".flowconfig";

  boolean isFileIncluded(@NotNull VirtualFile file);

  boolean isFileIgnored(@NotNull VirtualFile file);

  boolean isProjectConfig();

  @Nullable FlowModuleMapping getMapping();
  
  @NotNull
  Collection<VirtualFile> resolveModule(@NotNull Project project, @NotNull String unquotedName);

  @NotNull
  VirtualFile getConfigDirectory();

  @NotNull
  VirtualFile getConfigFile();
}
