// Stand-in for the host platform: a plug-in's report of the project configuration (config files, compiler options,
// path mappings) that applies to a file, for the start's config command.
package com.intellij.idea;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.io.PrintStream;
import java.util.List;

public interface FileConfigurationReporter {
  ExtensionPointName<FileConfigurationReporter> EP_NAME = ExtensionPointName.create("com.intellij.idea.fileConfigurationReporter");

  /** Prints the configuration of the file, and where the configuration maps each module name given. */
  void report(@NotNull Project project, @NotNull VirtualFile file, @NotNull List<String> moduleNames, @NotNull PrintStream out);
}
