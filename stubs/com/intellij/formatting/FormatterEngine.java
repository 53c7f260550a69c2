// Stand-in for the host platform: the formatter. It asks the language's formatting model builder for the block
// tree of a file, lays the leaf blocks out one after the other (the spacing the parents give between adjacent
// blocks, the indent and alignment of blocks that start a line, the wraps at the right margin) and writes the new
// whitespace into the syntax tree and the document.
package com.intellij.formatting;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.TokenType;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class FormatterEngine {
  public static final LanguageExtension<FormattingModelBuilder> BUILDERS = new LanguageExtension<>("com.intellij.lang.formatter");

  private FormatterEngine() {
  }

  /** One whitespace edit: the text between two leaf blocks becomes newText. */
  public record Change(int start, int end, @NotNull String newText) {
  }

  /**
   * Formats the whitespace inside the range of the file and returns the range as it stands after the edits;
   * without a formatting model builder for the file's language nothing changes.
   */
  public static @NotNull TextRange format(@NotNull PsiFile file, @NotNull TextRange range, @NotNull CodeStyleSettings settings,
                                          @NotNull FormattingMode mode) {
    FormattingModelBuilder builder = BUILDERS.forLanguage(file.getLanguage());
    if (builder == null) return range;
    Document document = file.getViewProvider().getDocument();
    PsiDocumentManager documentManager = PsiDocumentManager.getInstance(file.getProject());
    if (document != null) documentManager.commitDocument(document);
    FormattingModel model = builder.createModel(FormattingContext.create(file, range, settings, mode));
    List<Change> changes = computeChanges(model.getRootBlock(), file.getText(), range, settings, file.getLanguage());
    ASTNode root = file.getNode();
    int startShift = 0;
    int endShift = 0;
    for (int i = changes.size() - 1; i >= 0; i--) {
      Change change = changes.get(i);
      if (!replaceWhiteSpace(root, change)) continue;
      int delta = change.newText().length() - (change.end() - change.start());
      if (change.end() <= range.getStartOffset()) startShift += delta;
      if (change.end() <= range.getEndOffset()) endShift += delta;
    }
    if (document != null) documentManager.doPostponedOperationsAndUnblockDocument(document);
    return new TextRange(range.getStartOffset() + startShift, Math.max(range.getStartOffset() + startShift, range.getEndOffset() + endShift));
  }

  /** The whitespace edits that lay out the blocks of the tree, in text order; gaps outside the range stay. */
  public static @NotNull List<Change> computeChanges(@NotNull Block root, @NotNull CharSequence text, @NotNull TextRange range,
                                                     @NotNull CodeStyleSettings settings, @NotNull Language language) {
    return new Layout(root, text, range, settings, language).run();
  }

  private static final class Leaf {
    final Block block;
    final Block[] path;
    final int start;
    final int end;

    Leaf(Block block, Block[] path) {
      this.block = block;
      this.path = path;
      start = block.getTextRange().getStartOffset();
      end = block.getTextRange().getEndOffset();
    }
  }

  private static final class WrapState {
    boolean seen;
    boolean chopped;
    boolean forced;
  }

  private static final class Layout {
    private final CharSequence myText;
    private final TextRange myRange;
    private final CodeStyleSettings mySettings;
    private final Language myLanguage;
    private final List<Leaf> myLeaves = new ArrayList<>();
    private final Map<Block, Integer> myFirstLeaf = new IdentityHashMap<>();
    private final Map<Block, Integer> myLastLeaf = new IdentityHashMap<>();
    private final Map<Wrap, Integer> myWrapEnd = new IdentityHashMap<>();
    private final Map<Language, CommonCodeStyleSettings.IndentOptions> myIndentOptions = new HashMap<>();
    private final int myRightMargin;

    // the state of one pass
    private Map<Alignment, Integer> myRequired = new IdentityHashMap<>();
    private Map<Alignment, Integer> myNextRequired;
    private Map<Alignment, Integer> myAnchors;
    private Map<Block, Integer> myBlockColumn;
    private Map<Block, Integer> myBlockLineIndent;
    private Map<Block, Boolean> myBlockStartsLine;
    // whether the line a block starts holds a continuation indent, and whether the line being indented holds one so far
    private Map<Block, Boolean> myBlockContinued;
    private boolean myContinued;
    private Map<Wrap, WrapState> myWraps;
    // the alignments of the current line: only the first block of a line that has an alignment is aligned by it
    private Set<Alignment> myLineAlignments;

    Layout(Block root, CharSequence text, TextRange range, CodeStyleSettings settings, Language language) {
      myText = text;
      myRange = range;
      mySettings = settings;
      myLanguage = language;
      myRightMargin = settings.getRightMargin(language);
      collect(root, new ArrayList<>());
    }

    private void collect(Block block, List<Block> path) {
      if (block.getTextRange().isEmpty()) return;
      path.add(block);
      int index = myLeaves.size();
      List<Block> children = block.isLeaf() ? List.of() : block.getSubBlocks();
      if (children.isEmpty()) {
        // a block handed out twice, or one overlapping the previous leaf, is laid out once
        if (myLeaves.isEmpty() || myLeaves.get(myLeaves.size() - 1).end <= block.getTextRange().getStartOffset()) {
          myLeaves.add(new Leaf(block, path.toArray(new Block[0])));
        }
      }
      else {
        for (Block child : children) collect(child, path);
      }
      path.remove(path.size() - 1);
      if (myLeaves.size() > index) {
        myFirstLeaf.put(block, index);
        myLastLeaf.put(block, myLeaves.size() - 1);
        Wrap wrap = block.getWrap();
        if (wrap != null) myWrapEnd.merge(wrap, block.getTextRange().getEndOffset(), Math::max);
      }
    }

    List<Change> run() {
      List<Change> changes = List.of();
      for (int pass = 0; pass < 6; pass++) {
        myNextRequired = new IdentityHashMap<>();
        changes = pass();
        boolean stable = true;
        for (Map.Entry<Alignment, Integer> entry : myNextRequired.entrySet()) {
          Integer old = myRequired.get(entry.getKey());
          if (old == null || old < entry.getValue()) stable = false;
        }
        if (stable) break;
        myRequired = myNextRequired;
      }
      return changes;
    }

    private List<Change> pass() {
      myAnchors = new IdentityHashMap<>();
      myBlockColumn = new IdentityHashMap<>();
      myBlockLineIndent = new IdentityHashMap<>();
      myBlockStartsLine = new IdentityHashMap<>();
      myBlockContinued = new IdentityHashMap<>();
      myContinued = false;
      myWraps = new IdentityHashMap<>();
      myLineAlignments = Collections.newSetFromMap(new IdentityHashMap<>());
      List<Change> changes = new ArrayList<>();
      if (myLeaves.isEmpty()) return changes;
      Leaf first = myLeaves.get(0);
      String before = myText.subSequence(0, first.start).toString();
      int column = advance(0, before, tabSize(first.path, 1));
      int lineIndent = lineIndentAfter(lineStartBefore(first.start), tabSize(first.path, 1));
      place(0, column, lineIndent, lineStartBefore(first.start).isBlank());
      column = advance(column, leafText(first), tabSize(first.path, 1));
      lineIndent = leafText(first).indexOf('\n') >= 0 ? lineIndentAfter(leafText(first), tabSize(first.path, 1)) : lineIndent;

      for (int i = 1; i < myLeaves.size(); i++) {
        Leaf prev = myLeaves.get(i - 1);
        Leaf leaf = myLeaves.get(i);
        int k = 1;
        while (k < leaf.path.length && k < prev.path.length && prev.path[k] == leaf.path[k]) k++;
        Block parent = leaf.path[k - 1];
        Block child1 = k < prev.path.length ? prev.path[k] : null;
        Block child2 = leaf.path[Math.min(k, leaf.path.length - 1)];
        int tabSize = tabSize(leaf.path, k);
        String old = prev.end <= leaf.start ? myText.subSequence(prev.end, leaf.start).toString() : "";
        boolean readOnly = prev.end > leaf.start || !old.isBlank() || leaf.start < myRange.getStartOffset() ||
                           prev.end >= myRange.getEndOffset();
        int oldLineFeeds = count(old, '\n');
        String ws;
        boolean startsLine;
        if (readOnly) {
          ws = old;
          startsLine = oldLineFeeds > 0;
          column = advance(column, old, tabSize);
          if (startsLine) {
            lineIndent = lineIndentAfter(old, tabSize);
            myContinued = false;
            myLineAlignments.clear();
          }
          noteWraps(i, k, column, false);
        }
        else {
          Spacing spacing = child1 == null ? null : parent.getSpacing(child1, child2);
          int lineFeeds = lineFeeds(spacing, oldLineFeeds);
          int spaces = 0;
          if (lineFeeds == 0) {
            spaces = spacing == null ? (oldLineFeeds == 0 ? old.length() : 1)
                                     : Math.max(spacing.getMinSpaces(), Math.min(spacing.getMaxSpaces(), oldLineFeeds == 0 ? old.length() : 0));
          }
          if (noteWraps(i, k, column + spaces, lineFeeds == 0)) lineFeeds = 1;
          startsLine = lineFeeds > 0;
          if (startsLine) {
            myLineAlignments.clear();
            Integer aligned = alignedColumn(leaf, k);
            myContinued = false;
            column = aligned != null ? aligned : indentColumn(leaf, k);
            lineIndent = column;
            ws = "\n".repeat(lineFeeds) + indentText(column, leaf.path, k);
          }
          else if (spacing == null && oldLineFeeds == 0) {
            ws = old;
            column = advance(column, old, tabSize);
          }
          else {
            column += spaces;
            Integer aligned = alignedColumn(leaf, k);
            if (aligned != null && aligned > column && backwardShiftAlignment(leaf, k)) {
              spaces += aligned - column;
              column = aligned;
            }
            ws = " ".repeat(spaces);
          }
          if (!ws.equals(old)) changes.add(new Change(prev.end, leaf.start, ws));
        }
        place(i, column, lineIndent, startsLine);
        String text = leafText(leaf);
        column = advance(column, text, tabSize);
        if (text.indexOf('\n') >= 0) lineIndent = lineIndentAfter(text, tabSize);
      }
      return changes;
    }

    private int lineFeeds(@Nullable Spacing spacing, int oldLineFeeds) {
      if (spacing == null) return oldLineFeeds;
      int kept = Math.min(oldLineFeeds, spacing.getKeepBlankLines() + 1);
      if (spacing.shouldKeepLineFeeds() || spacing.getMinLineFeeds() > 0) return Math.max(spacing.getMinLineFeeds(), kept);
      return 0;
    }

    /** Records where the blocks that start at the leaf were placed, and the columns their alignments ask for. */
    private void place(int leafIndex, int column, int lineIndent, boolean startsLine) {
      Leaf leaf = myLeaves.get(leafIndex);
      for (int k = firstStarting(leafIndex); k < leaf.path.length; k++) {
        Block block = leaf.path[k];
        myBlockColumn.put(block, column);
        myBlockLineIndent.put(block, lineIndent);
        myBlockStartsLine.put(block, startsLine);
        myBlockContinued.put(block, startsLine && myContinued);
        Alignment alignment = block.getAlignment();
        if (alignment != null && myLineAlignments.add(alignment)) {
          myAnchors.putIfAbsent(alignment, column);
          if (alignment.isAllowBackwardShift()) myNextRequired.merge(alignment, column, Math::max);
        }
      }
    }

    private int firstStarting(int leafIndex) {
      Leaf leaf = myLeaves.get(leafIndex);
      int k = 0;
      while (k < leaf.path.length - 1 && myFirstLeaf.get(leaf.path[k]) != leafIndex) k++;
      return k;
    }

    private @Nullable Integer alignedColumn(Leaf leaf, int k) {
      for (int j = k; j < leaf.path.length; j++) {
        Alignment alignment = leaf.path[j].getAlignment();
        if (alignment != null && myLineAlignments.contains(alignment)) continue;
        for (Alignment current = alignment; current != null; current = current.getParentAlignment()) {
          Integer column = current.isAllowBackwardShift() ? myRequired.get(current) : null;
          if (column == null) column = myAnchors.get(current);
          if (column != null) return column;
        }
      }
      return null;
    }

    private boolean backwardShiftAlignment(Leaf leaf, int k) {
      for (int j = k; j < leaf.path.length; j++) {
        Alignment alignment = leaf.path[j].getAlignment();
        if (alignment != null && !myLineAlignments.contains(alignment)) return alignment.isAllowBackwardShift();
      }
      return false;
    }

    /**
     * Walks the wraps of the blocks that start at the leaf, outermost first, and tells whether one of them breaks
     * the line here; canWrap is false where the leaf starts a line anyway or its whitespace is not formatted.
     */
    private boolean noteWraps(int leafIndex, int k, int column, boolean canWrap) {
      Leaf leaf = myLeaves.get(leafIndex);
      int margin = myRightMargin;
      boolean result = false;
      for (int j = k; j < leaf.path.length; j++) {
        Block block = leaf.path[j];
        Wrap wrap = block.getWrap();
        if (wrap == null) continue;
        WrapState state = myWraps.computeIfAbsent(wrap, w -> new WrapState());
        boolean first = !state.seen;
        state.seen = true;
        boolean exempt = first && !wrap.isWrapFirstElement();
        boolean wrapHere = switch (wrap.getType()) {
          case ALWAYS -> !exempt;
          case NORMAL -> !exempt && (state.forced || column + firstLineWidth(block) > margin);
          case CHOP_DOWN_IF_LONG -> {
            if (first) state.chopped = column + flatWidth(block.getTextRange().getStartOffset(), myWrapEnd.get(wrap)) > margin;
            yield !exempt && (state.chopped || state.forced);
          }
          case NONE -> false;
        };
        if (wrapHere && canWrap && !result) {
          result = true;
          for (Wrap parent = wrap.getParent(); parent != null; parent = parent.getParent()) {
            myWraps.computeIfAbsent(parent, w -> new WrapState()).forced = true;
          }
        }
      }
      return result;
    }

    /**
     * The column of a leaf that starts a line: the column of its nearest enclosing block that starts a line (the file
     * where none does), plus its own indent and the indents of the blocks in it that start with it.
     */
    private int indentColumn(Leaf leaf, int k) {
      Block block = leaf.path[k];
      Block parent = leaf.path[k - 1];
      CommonCodeStyleSettings.IndentOptions options = indentOptions(leaf.path, k);
      Indent indent = block.getIndent();
      int q = k - 1;
      while (q >= 1 && !Boolean.TRUE.equals(myBlockStartsLine.get(leaf.path[q]))) q--;
      myContinued = Boolean.TRUE.equals(myBlockContinued.get(leaf.path[q]));
      int add = indentSize(indent, block, parent, options);
      // the blocks nested in it that start at the same leaf add their own indents
      for (int j = k + 1; j < leaf.path.length; j++) {
        add += indentSize(leaf.path[j].getIndent(), leaf.path[j], leaf.path[j - 1], options);
      }
      if (indent != null && indent.isRelativeToDirectParent()) {
        return myBlockColumn.getOrDefault(parent, 0) + add;
      }
      for (q = k - 1; q >= 1; q--) {
        Block ancestor = leaf.path[q];
        if (Boolean.TRUE.equals(myBlockStartsLine.get(ancestor))) break;
        Indent ancestorIndent = ancestor.getIndent();
        if (ancestorIndent != null && ancestorIndent.isEnforceIndentToChildren()) {
          add += indentSize(ancestorIndent, ancestor, leaf.path[q - 1], options);
        }
      }
      return myBlockLineIndent.getOrDefault(leaf.path[q], 0) + add;
    }

    /** A smart continuation indent adds nothing to a line that already holds a continuation indent. */
    private int indentSize(@Nullable Indent indent, Block block, Block parent, CommonCodeStyleSettings.IndentOptions options) {
      if (indent == null) return 0;
      boolean continuation = indent.getType() == Indent.Type.CONTINUATION || indent.getType() == Indent.Type.CONTINUATION_WITHOUT_FIRST;
      if (continuation && indent.isSmart() && myContinued) return 0;
      int size = switch (indent.getType()) {
        case NONE -> 0;
        case NORMAL -> options.INDENT_SIZE;
        case CONTINUATION -> options.CONTINUATION_INDENT_SIZE;
        case CONTINUATION_WITHOUT_FIRST -> {
          List<Block> siblings = parent.getSubBlocks();
          yield !siblings.isEmpty() && siblings.get(0) == block ? 0 : options.CONTINUATION_INDENT_SIZE;
        }
        case SPACES -> indent.getSpaces();
      };
      if (continuation && size > 0) myContinued = true;
      return size;
    }

    /** The indent options of the language of the nearest block that names one, else of the file's language. */
    private CommonCodeStyleSettings.IndentOptions indentOptions(Block[] path, int k) {
      Language language = myLanguage;
      for (int j = Math.min(k, path.length - 1); j >= 0; j--) {
        if (path[j] instanceof BlockEx) {
          Language blockLanguage = ((BlockEx)path[j]).getLanguage();
          if (blockLanguage != null) {
            language = blockLanguage;
            break;
          }
        }
      }
      return myIndentOptions.computeIfAbsent(language, l -> {
        CommonCodeStyleSettings.IndentOptions options = mySettings.getCommonSettings(l).getIndentOptions();
        return options != null ? options : new CommonCodeStyleSettings.IndentOptions();
      });
    }

    private int tabSize(Block[] path, int k) {
      return Math.max(1, indentOptions(path, k).TAB_SIZE);
    }

    private String indentText(int column, Block[] path, int k) {
      CommonCodeStyleSettings.IndentOptions options = indentOptions(path, k);
      // Only USE_TAB_CHARACTER and TAB_SIZE are read here, not SMART_TABS. With tabs on, the whole
      // column, alignment included, becomes tabs then spaces: column 10 with tab size 4 gives two
      // tabs and two spaces. The platform, when SMART_TABS is also set, writes tabs only for the
      // indent and spaces for any alignment past it.
      if (!options.USE_TAB_CHARACTER) return " ".repeat(column);
      int tab = Math.max(1, options.TAB_SIZE);
      return "\t".repeat(column / tab) + " ".repeat(column % tab);
    }

    private String leafText(Leaf leaf) {
      return myText.subSequence(leaf.start, Math.max(leaf.start, leaf.end)).toString();
    }

    private int firstLineWidth(Block block) {
      TextRange range = block.getTextRange();
      int end = range.getStartOffset();
      while (end < range.getEndOffset() && myText.charAt(end) != '\n') end++;
      return end - range.getStartOffset();
    }

    /** The width of the text with every run of whitespace taken as one space. */
    private int flatWidth(int start, int end) {
      int width = 0;
      boolean inSpace = false;
      for (int i = start; i < end; i++) {
        boolean space = Character.isWhitespace(myText.charAt(i));
        if (!space || !inSpace) width++;
        inSpace = space;
      }
      return width;
    }

    private String lineStartBefore(int offset) {
      int start = offset;
      while (start > 0 && myText.charAt(start - 1) != '\n') start--;
      return myText.subSequence(start, offset).toString();
    }
  }

  private static int count(String text, char c) {
    int result = 0;
    for (int i = 0; i < text.length(); i++) if (text.charAt(i) == c) result++;
    return result;
  }

  private static int advance(int column, CharSequence text, int tabSize) {
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '\n') column = 0;
      else if (c == '\t') column = (column / tabSize + 1) * tabSize;
      else column++;
    }
    return column;
  }

  /** The width of the leading whitespace of the last line of the text. */
  private static int lineIndentAfter(String text, int tabSize) {
    String line = text.substring(text.lastIndexOf('\n') + 1);
    int end = 0;
    while (end < line.length() && (line.charAt(end) == ' ' || line.charAt(end) == '\t')) end++;
    return advance(0, line.substring(0, end), tabSize);
  }

  /** Puts the new whitespace into the tree; false where the gap holds anything but whitespace leaves. */
  private static boolean replaceWhiteSpace(@NotNull ASTNode root, @NotNull Change change) {
    List<ASTNode> leaves = new ArrayList<>();
    if (change.start() < change.end()) {
      for (ASTNode leaf = root.findLeafElementAt(change.start()); leaf != null && leaf.getStartOffset() < change.end(); leaf = nextLeaf(leaf)) {
        if (leaf.getStartOffset() < change.start() || leaf.getTextRange().getEndOffset() > change.end()) return false;
        if (!(leaf.getPsi() instanceof PsiWhiteSpace) && !leaf.getText().isBlank()) return false;
        leaves.add(leaf);
      }
    }
    if (leaves.isEmpty()) {
      if (change.newText().isEmpty()) return true;
      ASTNode node = root.findLeafElementAt(change.start());
      if (node == null || node.getStartOffset() != change.start()) return false;
      while (node.getTreeParent() != null && node.getTreeParent().getTreeParent() != null &&
             node.getTreeParent().getStartOffset() == change.start()) {
        node = node.getTreeParent();
      }
      if (node.getTreeParent() == null) return false;
      node.getTreeParent().addLeaf(TokenType.WHITE_SPACE, change.newText(), node);
      return true;
    }
    ASTNode first = leaves.get(0);
    for (int i = leaves.size() - 1; i >= 1; i--) leaves.get(i).getTreeParent().removeChild(leaves.get(i));
    if (change.newText().isEmpty()) {
      first.getTreeParent().removeChild(first);
    }
    else {
      first.getTreeParent().replaceChild(first, ASTFactory.leaf(first.getElementType(), change.newText()));
    }
    return true;
  }

  private static @Nullable ASTNode nextLeaf(@NotNull ASTNode node) {
    ASTNode current = node;
    while (current != null && current.getTreeNext() == null) current = current.getTreeParent();
    if (current == null) return null;
    ASTNode next = current.getTreeNext();
    while (next.getFirstChildNode() != null) next = next.getFirstChildNode();
    return next;
  }
}
