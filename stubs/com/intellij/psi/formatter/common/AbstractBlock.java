// Stand-in for the host platform: the usual base of a formatting block over a tree node; the sub-blocks are built
// once, on first request.
package com.intellij.psi.formatter.common;

import com.intellij.formatting.ASTBlock;
import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.ChildAttributes;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.TokenType;
import com.intellij.psi.formatter.FormatterUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public abstract class AbstractBlock implements ASTBlock {
  protected final @NotNull ASTNode myNode;
  protected final @Nullable Wrap myWrap;
  protected final @Nullable Alignment myAlignment;
  private List<Block> mySubBlocks;
  private boolean myBuildIndentsOnly;

  protected AbstractBlock(@NotNull ASTNode node, @Nullable Wrap wrap, @Nullable Alignment alignment) {
    myNode = node;
    myWrap = wrap;
    myAlignment = alignment;
  }

  protected abstract List<Block> buildChildren();

  @Override
  public @NotNull List<Block> getSubBlocks() {
    if (mySubBlocks == null) {
      List<Block> built = buildChildren();
      mySubBlocks = built == null ? List.of() : built;
    }
    return mySubBlocks;
  }

  @Override
  public @NotNull ASTNode getNode() {
    return myNode;
  }

  @Override
  public @NotNull TextRange getTextRange() {
    return myNode.getTextRange();
  }

  @Override
  public @Nullable Wrap getWrap() {
    return myWrap;
  }

  @Override
  public @Nullable Indent getIndent() {
    return null;
  }

  @Override
  public @Nullable Alignment getAlignment() {
    return myAlignment;
  }

  @Override
  public @NotNull ChildAttributes getChildAttributes(int newChildIndex) {
    // This always gives no indent and no alignment, while the platform's base block passes its
    // child indent and the first alignment found among the sub-blocks.
    return new ChildAttributes(null, null);
  }

  /** A block is incomplete when its node ends in a parse error or its last sub-block is incomplete. */
  @Override
  public boolean isIncomplete() {
    ASTNode last = myNode.getLastChildNode();
    while (last != null && FormatterUtil.containsWhiteSpacesOnly(last)) last = last.getTreePrev();
    if (last != null && last.getElementType() == TokenType.ERROR_ELEMENT) return true;
    List<Block> subBlocks = getSubBlocks();
    return !subBlocks.isEmpty() && subBlocks.get(subBlocks.size() - 1).isIncomplete();
  }

  @Override
  public boolean isLeaf() {
    return myNode.getFirstChildNode() == null;
  }

  /** Set while only indents are computed (indenting on Enter), when blocks need not build everything. */
  public boolean isBuildIndentsOnly() {
    return myBuildIndentsOnly;
  }

  public void setBuildIndentsOnly(boolean buildIndentsOnly) {
    myBuildIndentsOnly = buildIndentsOnly;
  }
}
