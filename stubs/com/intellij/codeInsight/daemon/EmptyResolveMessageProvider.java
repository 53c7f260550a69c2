// Stand-in for the host platform: a reference that words its own message when it does not resolve.
package com.intellij.codeInsight.daemon;

import org.jetbrains.annotations.NotNull;

public interface EmptyResolveMessageProvider {
  @NotNull String getUnresolvedMessagePattern();
}
