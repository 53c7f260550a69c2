package com.intellij.lang.javascript.psi.resolve.processors;

import com.intellij.lang.javascript.psi.resolve.JSSinkResolveProcessor;
import com.intellij.lang.javascript.psi.resolve.JSTypeProcessor;
import com.intellij.psi.ResolveResult;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A processor of the members of a qualifier: it takes the types the qualifier evaluates to and collects the
 * members of the looked-for name into its result sink.
 */
public interface JSQualifiedItemProcessor extends JSSinkResolveProcessor, JSTypeProcessor {
  /**
   * The results when the types processed so far settle the resolve, or null when it has to go on (through the
   * indices).
   */
  ResolveResult @Nullable [] getResultsIfResolveCompleted();

  /**
   * All results collected so far, never null, unlike getResultsIfResolveCompleted.
   */
  ResolveResult @NotNull [] getResultsAsResolveResults();
}
