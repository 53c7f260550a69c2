/*
 * Extension point, registered under JavaScript.minifiedFileIndexingProvider, through which
 * implementations decide per virtual file whether a minified file is indexed.
 */
package com.intellij.lang.javascript;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

@ApiStatus.Internal
public interface JSMinifiedFileIndexingProvider {

  ExtensionPointName<JSMinifiedFileIndexingProvider> EP_NAME =
    ExtensionPointName.create("JavaScript.minifiedFileIndexingProvider");

  boolean shouldIndexMinifiedFile(@NotNull VirtualFile file);
}
