/*
 * Turns a call chain's syntax tree into formatter blocks. flatten lays out the root's subtree as a
 * flat node list, then buildBlocks walks that list once, starting a new segment at each dot or
 * comment and wrapping each finished segment in a CallChainBlock. Subclasses decide, through the
 * abstract predicates and createSubBlock, which node types count as dots, parens, identifiers and
 * comments, and how leaf blocks are made. Wrap and alignment choices depend on builder state that
 * changes as segments are emitted: whether the first segment has been built and whether a
 * parameter list has appeared yet. mySharedCallChainWrap, once created, is reused by later
 * buildBlocks calls on the same builder.
 */
package com.intellij.lang.javascript.formatter.chainedMethods;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Wrap;
import com.intellij.formatting.WrapType;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.formatter.CompositeBlock;
import com.intellij.lang.javascript.formatter.SpacingStrategy;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.formatter.FormatterUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds blocks for chained calls starting with a dot (eg <pre>someList.filter().map()</pre>) or
 * consecutive calls not separated with a dot (eg <pre>someList filter map</pre>)
 */
public abstract class CallChainBlockBuilder {
  @NotNull
  private final ASTNode myRootNode;
  private final SpacingStrategy mySpacingStrategy;
  private final Indent.Type myCallChainIndentType;
  /**
   * Legacy wrap code: 1 is normal, 2 is always and 5 is chop down if long; any other value gives
   * no chain wrap.
   */
  private final int myCallChainWrapType;
  /**
   * Legacy wrap code for parameters: 0 gives no parameter wrap, and other values go through
   * WrapType.byLegacyRepresentation.
   */
  private final int myParameterWrapType;
  /**
   * When true, the chain wrap moves from each CallChainBlock to the ReferenceBlock that opens the
   * segment, and parameter wraps stop depending on it.
   */
  private final boolean myPreferParameterWrap;
  private final boolean myAlignParameters;
  private final boolean myChainedCallDotOnNewLine;
  private final boolean myUseGroupIndents;
  /**
   * Shared by every segment except the first, so later segments align with each other; null when
   * alignment is off.
   */
  private final Alignment myChainedCallsAlignment;
  /**
   * Created lazily for code 5 and then handed to every wrapped segment, so the chop-down applies
   * to the chain as a whole.
   */
  private Wrap mySharedCallChainWrap;
  /**
   * True until the first CallChainBlock is created; that block gets no indent and no alignment.
   */
  private boolean myIsFirsBlockInChain = true;
  /**
   * Set once a segment holding a ParameterListBlock is created; segments built before that get no
   * chain wrap from getCallChainWrap.
   */
  private boolean myIsFirstBlockToWrap = false;

  public CallChainBlockBuilder(@NotNull ASTNode rootNode,
                               @NotNull SpacingStrategy spacingStrategy,
                               Indent.Type callChainIndentType,
                               int callChainWrapType,
                               int parameterWrapType,
                               boolean preferParameterWrap,
                               boolean alignChainedCalls,
                               boolean alignParameters,
                               boolean chainedCallDotOnNewLine,
                               boolean useGroupIndents) {
    myRootNode = rootNode;
    mySpacingStrategy = spacingStrategy;
    myCallChainIndentType = callChainIndentType;
    myCallChainWrapType = callChainWrapType;
    myParameterWrapType = parameterWrapType;
    myPreferParameterWrap = preferParameterWrap;
    myAlignParameters = alignParameters;
    myChainedCallDotOnNewLine = chainedCallDotOnNewLine;
    myUseGroupIndents = useGroupIndents;
    myChainedCallsAlignment = alignChainedCalls ? Alignment.createAlignment() : null;
  }

  /**
   * Node types whose children flatten inlines in place of the node itself.
   */
  abstract protected boolean shouldFlatten(@NotNull IElementType elementType);

  abstract protected boolean isLeftParen(@NotNull IElementType elementType);

  abstract protected boolean isRightParen(@NotNull IElementType elementType);

  abstract protected boolean isDot(@NotNull IElementType elementType);

  abstract protected boolean isIdentifier(@NotNull IElementType elementType);

  abstract protected boolean isEndOfLineComment(@NotNull IElementType elementType);

  abstract protected boolean isComment(@NotNull IElementType elementType);

  /**
   * Creates the leaf block for one node; if the result implements ParameterListBlock, buildBlocks
   * sets its parameters' wrap and alignment.
   */
  abstract protected Block createSubBlock(@NotNull final ASTNode child, @NotNull Indent indent);

  /**
   * Depth-first and in source order: each child of a flattenable type is replaced by its own
   * children, recursively, and every other child, including whitespace, is appended as it is.
   */
  private void flatten(@NotNull ASTNode rootNode, List<ASTNode> result) {
    for (ASTNode child = rootNode.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (shouldFlatten(child.getElementType())) {
        flatten(child, result);
      }
      else {
        result.add(child);
      }
    }
  }

  /**
   * Builds the list of call chain blocks for the root node, splitting the chain at dots and comments.
   *
   * @return the built blocks
   */
  public List<Block> buildBlocks() {
    // Reset so that the first segment of this build gets no indent and no alignment.
    myIsFirsBlockInChain = true;
    List<ASTNode> flattenedList = new ArrayList<ASTNode>();
    flatten(myRootNode, flattenedList);
    List<Block> result = new ArrayList<Block>();
    List<Block> currChainBlocks = new ArrayList<Block>();

    ListIterator<ASTNode> listIterator = flattenedList.listIterator();

    // The chain wrap stays null until a segment with a parameter list exists, and the parameter
    // wrap then stands alone.
    Wrap currCallChainWrap = getCallChainWrap();
    Wrap currSharedParameterWrap = createSharedParameterWrap(currCallChainWrap);

    // For a.b(x).c() with the dot kept at line end, the segments are [a .], [b (x) .] and [c ()];
    // with the dot on a new line they are [a], [. b (x)] and [. c ()], where each dot and name
    // sits in a ReferenceBlock.
    while (listIterator.hasNext()) {
      ASTNode node = listIterator.next();
      if (FormatterUtil.containsWhiteSpacesOnly(node)) {
        continue;
      }
      IElementType nodeElementType = node.getElementType();
      if (!isDot(nodeElementType) && !isComment(nodeElementType)) {

        Block subBlock;

        if (isLeftParen(nodeElementType)) {
          // Step back so that buildParamListBlock's first next() returns this paren again and it
          // becomes the list's first child.
          listIterator.previous();
          subBlock = buildParamListBlock(listIterator);
        }
        else {
          subBlock = createSubBlock(node, Indent.getNoneIndent());
        }

        // All parameter lists in a segment share one parameter wrap, but each list gets its own
        // alignment, so parameters align only within their own list.
        if (subBlock instanceof ParameterListBlock) {
          final Alignment parameterAlignment = myAlignParameters ? Alignment.createAlignment() : null;
          for (ParameterBlock parameterBlock : ((ParameterListBlock)subBlock).getParameterBlocks()) {
            parameterBlock.setParameterWrap(currSharedParameterWrap);
            parameterBlock.setAlignment(parameterAlignment);
          }
        }

        currChainBlocks.add(subBlock);
      }
      else {
        // With the dot kept at line end, a dot becomes the last child of the current segment. A
        // dot after a line comment cannot trail that line, so buildReferenceBlock puts it at the
        // start of the next segment instead.
        if (!myChainedCallDotOnNewLine && !isPrecededByLineComment(node) && !isComment(nodeElementType)) {
          currChainBlocks.add(createSubBlock(node, Indent.getNoneIndent()));
        }

        // Skipped when the segment is empty, as with two comments in a row or a leading dot placed
        // on its own line.
        if (!currChainBlocks.isEmpty()) {
          result.add(createCallChainBlock(currChainBlocks, currCallChainWrap));
        }
        // Taken after the segment above was emitted, which may have set myIsFirstBlockToWrap and
        // so turned on wrapping from here onward.
        currCallChainWrap = getCallChainWrap();
        // The new parameter wrap is built from the chain wrap of the segment it belongs to, as for
        // the first segment.
        currSharedParameterWrap = createSharedParameterWrap(currCallChainWrap);


        currChainBlocks = new ArrayList<Block>();

        // A dot starts the next segment with a ReferenceBlock; a comment becomes its own top-level
        // block between segments, indented like a later segment.
        if (isDot(nodeElementType)) {
          ContainerUtil.addIfNotNull(currChainBlocks, buildReferenceBlock(node, listIterator, currCallChainWrap));
        }
        else {
          result.add(createSubBlock(node, getCallChainIndent()));
        }
      }
    }

    // Emits the trailing segment, such as c() in a.b().c().
    if (!currChainBlocks.isEmpty()) {
      result.add(createCallChainBlock(currChainBlocks, currCallChainWrap));
    }

    return result;
  }

  /**
   * Looks back past at most one whitespace sibling in the tree, not in the flattened list, for an
   * end-of-line comment.
   */
  private boolean isPrecededByLineComment(@NotNull ASTNode node) {
    ASTNode prevNode = node.getTreePrev();
    if (prevNode != null && prevNode.getPsi() instanceof PsiWhiteSpace) {
      prevNode = prevNode.getTreePrev();
    }
    return prevNode != null && isEndOfLineComment(prevNode.getElementType());
  }

  @Nullable
  private Wrap createSharedParameterWrap(@Nullable Wrap parentWrap) {
    // 0 is the legacy code for "do not wrap"
    if (myParameterWrapType == 0) {
      return null;
    }
    // Without prefer-parameter-wrap and with a chain wrap present, the parameter wrap is created
    // as a child of that wrap; otherwise it stands alone.
    return !myPreferParameterWrap && parentWrap != null
           ? Wrap.createChildWrap(parentWrap,
                                  WrapType.byLegacyRepresentation(myParameterWrapType), false)
           : Wrap.createWrap(WrapType.byLegacyRepresentation(myParameterWrapType), false);
  }

  @Nullable
  private Wrap getCallChainWrap() {
    // Code 5 returns the same Wrap object each time, so all wrapped segments chop down together,
    // while codes 1 and 2 give each segment its own wrap.
    if (myIsFirstBlockToWrap) {
      Wrap wrap;

      // legacy wrap type codes
      switch (myCallChainWrapType) {
        case 2:
          wrap = Wrap.createWrap(WrapType.ALWAYS, true);
          break;

        case 1:
          wrap = Wrap.createWrap(WrapType.NORMAL, true);
          break;

        case 5:
          if (mySharedCallChainWrap == null) {
            mySharedCallChainWrap = Wrap.createWrap(WrapType.CHOP_DOWN_IF_LONG, true);
          }
          wrap = mySharedCallChainWrap;
          break;
        default:
          wrap = null;
      }
      return wrap;
    }
    return null;
  }

  private CallChainBlock createCallChainBlock(@NotNull List<Block> childBlocks, @Nullable Wrap callChainWrap) {
    // With prefer-parameter-wrap the wrap is left off the segment, because buildReferenceBlock
    // puts it on the ReferenceBlock instead; the first segment gets no alignment, so later
    // segments align among themselves and not with the chain head.
    final CallChainBlock block =
      new CallChainBlock(childBlocks, mySpacingStrategy, getCallChainIndent(), myPreferParameterWrap
                                                                              ? null
                                                                              : callChainWrap,
                         myIsFirsBlockInChain
                         ? null
                         : myChainedCallsAlignment);

    // Order matters: the indent above was computed while this flag was still true, so only the
    // first segment gets the none indent.
    myIsFirsBlockInChain = false;
    // From now on getCallChainWrap returns real wraps for the configured codes.
    if (containsParamList(childBlocks)) {
      myIsFirstBlockToWrap = true;
    }
    return block;
  }

  private Indent getCallChainIndent() {
    // The first segment gets no indent; later segments and comments get the configured indent
    // type, as a smart indent when group indents are on.
    if (myIsFirsBlockInChain) {
      return Indent.getNoneIndent();
    }
    else {
      return myUseGroupIndents ? Indent.getSmartIndent(myCallChainIndentType) : Indent.getIndent(myCallChainIndentType, false, false);
    }
  }


  private static boolean containsParamList(@NotNull List<Block> childBlocks) {
    for (Block block : childBlocks) {
      if (block instanceof ParameterListBlock) {
        return true;
      }
    }

    return false;
  }

  /**
   * Consumes nodes up to and including the first right paren, skipping whitespace and giving each
   * a continuation indent; with no right paren it takes every node to the end.
   */
  private CompositeParamListBlock buildParamListBlock(@NotNull ListIterator<ASTNode> listIterator) {
    List<Block> childBlocks = new ArrayList<Block>();
    while (listIterator.hasNext()) {
      final ASTNode node = listIterator.next();
      if (FormatterUtil.containsWhiteSpacesOnly(node)) continue;
      childBlocks.add(createSubBlock(node, Indent.getContinuationIndent()));
      if (isRightParen(node.getElementType())) break;
    }
    return new CompositeParamListBlock(childBlocks, mySpacingStrategy);
  }

  @Nullable
  private ReferenceBlock buildReferenceBlock(@NotNull ASTNode dotNode,
                                             @NotNull ListIterator<ASTNode> listIterator,
                                             @Nullable Wrap callChainWrap) {
    // Capacity 2, since the block holds at most a dot and one identifier.
    List<Block> childBlocks = new ArrayList<Block>(2);

    // The dot joins this block only if it was not already left at the end of the previous segment.
    if (myChainedCallDotOnNewLine || isPrecededByLineComment(dotNode)) {
      childBlocks.add(createSubBlock(dotNode, Indent.getNoneIndent()));
    }

    if (listIterator.hasNext()) {
      ASTNode next = listIterator.next();
      // Skips at most one whitespace node; if whitespace is the last node, it stays in next, fails
      // the identifier test and is pushed back for the main loop to skip.
      if (FormatterUtil.containsWhiteSpacesOnly(next) && listIterator.hasNext()) {
        next = listIterator.next();
      }

      if (isIdentifier(next.getElementType())) {
        childBlocks.add(createSubBlock(next, Indent.getNoneIndent()));
      }
      else {
        // Not an identifier, such as a paren or another dot: step back one so that the main loop
        // handles it.
        listIterator.previous();
      }
    }
    // Null when there is neither a dot nor an identifier, and addIfNotNull then leaves it out of
    // the segment.
    return !childBlocks.isEmpty() ? new ReferenceBlock(childBlocks, mySpacingStrategy, Indent.getNoneIndent(),
                                                       myPreferParameterWrap ? callChainWrap : null)
                                  : null;
  }

  /**
   * Composite of a dot and/or member name that reports the wrap given at construction, which is
   * non-null only with prefer-parameter-wrap.
   */
  private static class ReferenceBlock extends CompositeBlock {
    @Nullable
    private final Wrap myWrap;

    ReferenceBlock(@NotNull List<Block> childBlocks,
                   @NotNull SpacingStrategy spacingStrategy, @Nullable Indent indent, @Nullable Wrap wrap) {
      super(childBlocks, spacingStrategy, indent);
      myWrap = wrap;
    }

    @Nullable
    @Override
    public Wrap getWrap() {
      return myWrap;
    }
  }
}
