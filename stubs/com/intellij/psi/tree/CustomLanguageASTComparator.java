// Stand-in for the host platform: lets a language tell whether an old node may be kept for a new light node
// during a reparse.
package com.intellij.psi.tree;

import com.intellij.lang.ASTNode;
import com.intellij.lang.LighterASTNode;
import com.intellij.util.ThreeState;
import com.intellij.util.diff.FlyweightCapableTreeStructure;
import org.jetbrains.annotations.NotNull;

public interface CustomLanguageASTComparator {
  @NotNull ThreeState compareAST(@NotNull ASTNode oldNode, @NotNull LighterASTNode newNode,
                                 @NotNull FlyweightCapableTreeStructure<LighterASTNode> structure);

  @NotNull ThreeState compareAST(@NotNull ASTNode oldNode, @NotNull ASTNode newNode);
}
