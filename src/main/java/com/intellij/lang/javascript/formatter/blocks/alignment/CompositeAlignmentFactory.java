/*
 * Asks each wrapped factory, in constructor order, for a child's alignment and returns the first
 * non-null one, so earlier factories take precedence. With no factories, or none matching, the
 * result is null.
 */
package com.intellij.lang.javascript.formatter.blocks.alignment;

import com.intellij.formatting.Alignment;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class CompositeAlignmentFactory implements ASTNodeBasedAlignmentFactory {
  private final ASTNodeBasedAlignmentFactory[] myChildren;

  public CompositeAlignmentFactory(ASTNodeBasedAlignmentFactory... children) {
    myChildren = children;
  }

  @Override
  public Alignment getAlignment(@NotNull ASTNode child) {
    for (ASTNodeBasedAlignmentFactory factory : myChildren) {
      Alignment alignment = factory.getAlignment(child);
      if (alignment != null) return alignment;
    }
    return null;
  }
}
