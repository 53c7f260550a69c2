/*
 * Callback whose single method receives the config file reported as changed.
 */
package com.intellij.lang.typescript.tsconfig;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public interface TypeScriptConfigListener {

  void changed(@NotNull VirtualFile configFile);
}
