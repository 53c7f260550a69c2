// Stand-in for the host platform: lexes the whole text up front, records the parser's markers, and builds
// the syntax tree from them, binding whitespace and comments to node edges.
package com.intellij.lang.impl;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ITokenTypeRemapper;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageASTFactory;
import com.intellij.lang.LighterASTNode;
import com.intellij.lang.LighterLazyParseableNode;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.LazyParseableElement;
import com.intellij.util.diff.FlyweightCapableTreeStructure;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.WhitespacesAndCommentsBinder;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.impl.source.tree.PsiCommentImpl;
import com.intellij.psi.impl.source.tree.PsiErrorElementImpl;
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.ICompositeElementType;
import com.intellij.psi.tree.ICustomParsingType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILazyParseableElementTypeBase;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.CharTable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PsiBuilderImpl extends UserDataHolderBase implements PsiBuilder {
  private static final WhitespacesAndCommentsBinder DEFAULT_LEFT_BINDER = (tokens, atStreamEdge, getter) -> tokens.size();
  private static final WhitespacesAndCommentsBinder DEFAULT_RIGHT_BINDER = (tokens, atStreamEdge, getter) -> 0;

  private static final CharTable CHAR_TABLE = text -> text;

  private final Project myProject;
  private final CharSequence myText;
  private final TokenSet myWhitespaces;
  private TokenSet myComments;
  // the AST factory of the language being parsed: it may make nodes for types of other languages (XML in JSX)
  private final ASTFactory myFactory;
  private IElementType[] myLexTypes;
  private int[] myLexStarts;
  private int myLexemeCount;

  private int myCurrentLexeme;
  private ITokenTypeRemapper myRemapper;
  private final List<Production> myProduction = new ArrayList<>();
  private ASTNode myTreeBuilt;
  private boolean myDebugMode;

  public PsiBuilderImpl(@Nullable Project project, @NotNull ParserDefinition parserDefinition, @NotNull Lexer lexer, @NotNull CharSequence text) {
    myProject = project;
    myText = text;
    myWhitespaces = parserDefinition.getWhitespaceTokens();
    myComments = parserDefinition.getCommentTokens();
    Language language = parserDefinition.getFileNodeType().getLanguage();
    ASTFactory factory = LanguageASTFactory.INSTANCE.forLanguage(language);
    myFactory = factory != null ? factory : parserDefinition instanceof ASTFactory ? (ASTFactory)parserDefinition : null;
    cacheLexemes(lexer);
  }

  private void cacheLexemes(Lexer lexer) {
    int approx = Math.max(10, myText.length() / 4);
    myLexTypes = new IElementType[approx];
    myLexStarts = new int[approx + 1];
    lexer.start(myText);
    int count = 0;
    int offset = 0;
    while (true) {
      IElementType type = lexer.getTokenType();
      if (type == null) break;
      if (count + 1 >= myLexTypes.length) {
        myLexTypes = Arrays.copyOf(myLexTypes, myLexTypes.length * 2);
        myLexStarts = Arrays.copyOf(myLexStarts, myLexTypes.length + 1);
      }
      int start = lexer.getTokenStart();
      if (start != offset) throw new IllegalStateException("Lexer " + lexer + " left a gap or overlap at " + offset + " (token starts at " + start + ")");
      myLexTypes[count] = type;
      myLexStarts[count] = start;
      offset = lexer.getTokenEnd();
      count++;
      lexer.advance();
    }
    if (offset != myText.length()) {
      throw new IllegalStateException("Lexer " + lexer + " stopped at " + offset + " of " + myText.length());
    }
    myLexemeCount = count;
    myLexStarts[count] = myText.length();
  }

  @Override
  public void enforceCommentTokens(@NotNull TokenSet tokens) {
    myComments = TokenSet.orSet(myComments, tokens);
  }

  private boolean whitespaceOrComment(IElementType type) {
    return myWhitespaces.contains(type) || myComments.contains(type);
  }

  private void skipWhitespace() {
    while (myCurrentLexeme < myLexemeCount && whitespaceOrComment(myLexTypes[myCurrentLexeme])) {
      myCurrentLexeme++;
    }
  }

  @Override
  public Project getProject() {
    return myProject;
  }

  @Override
  public @NotNull CharSequence getOriginalText() {
    return myText;
  }

  @Override
  public void advanceLexer() {
    if (eof()) return;
    myCurrentLexeme++;
  }

  @Override
  public @Nullable IElementType getTokenType() {
    if (eof()) return null;
    IElementType type = myLexTypes[myCurrentLexeme];
    if (myRemapper != null) {
      type = myRemapper.filter(type, myLexStarts[myCurrentLexeme], myLexStarts[myCurrentLexeme + 1], myText);
      myLexTypes[myCurrentLexeme] = type;
    }
    return type;
  }

  @Override
  public void setTokenTypeRemapper(@Nullable ITokenTypeRemapper remapper) {
    myRemapper = remapper;
  }

  @Override
  public void remapCurrentToken(IElementType type) {
    if (eof()) return;
    myLexTypes[myCurrentLexeme] = type;
  }

  @Override
  public @Nullable IElementType lookAhead(int steps) {
    if (eof()) return null;
    int cur = myCurrentLexeme;
    while (steps > 0) {
      cur++;
      while (cur < myLexemeCount && whitespaceOrComment(myLexTypes[cur])) cur++;
      steps--;
    }
    return cur < myLexemeCount ? myLexTypes[cur] : null;
  }

  @Override
  public @Nullable IElementType rawLookup(int steps) {
    int cur = myCurrentLexeme + steps;
    return cur >= 0 && cur < myLexemeCount ? myLexTypes[cur] : null;
  }

  @Override
  public int rawTokenTypeStart(int steps) {
    int cur = myCurrentLexeme + steps;
    if (cur < 0) return -1;
    if (cur >= myLexemeCount) return myText.length();
    return myLexStarts[cur];
  }

  @Override
  public int rawTokenIndex() {
    return myCurrentLexeme;
  }

  @Override
  public @Nullable String getTokenText() {
    if (eof()) return null;
    IElementType type = getTokenType();
    return myText.subSequence(myLexStarts[myCurrentLexeme], myLexStarts[myCurrentLexeme + 1]).toString();
  }

  @Override
  public int getCurrentOffset() {
    if (eof()) return myText.length();
    return myLexStarts[myCurrentLexeme];
  }

  @Override
  public boolean eof() {
    skipWhitespace();
    return myCurrentLexeme >= myLexemeCount;
  }

  @Override
  public @NotNull Marker mark() {
    if (!myProduction.isEmpty()) skipWhitespace();
    StartMarker marker = new StartMarker(myCurrentLexeme);
    myProduction.add(marker);
    return marker;
  }

  @Override
  public void error(@NotNull String messageText) {
    // a second error at the same token is not kept
    skipWhitespace();
    Production last = myProduction.isEmpty() ? null : myProduction.get(myProduction.size() - 1);
    if (last instanceof DoneMarker && ((DoneMarker)last).myStart.myType == TokenType.ERROR_ELEMENT && ((DoneMarker)last).myStart.myLexeme == myCurrentLexeme) return;
    mark().error(messageText);
  }

  @Override
  public void setDebugMode(boolean dbgMode) {
    myDebugMode = dbgMode;
  }

  // --- markers ---

  private abstract static class Production {
    int myLexeme;
  }

  @Override
  public @Nullable LighterASTNode getLatestDoneMarker() {
    for (int i = myProduction.size() - 1; i >= 0; i--) {
      Production p = myProduction.get(i);
      if (p instanceof DoneMarker) return ((DoneMarker)p).myStart;
    }
    return null;
  }

  private final class StartMarker extends Production implements Marker, LighterASTNode {
    IElementType myType;
    DoneMarker myDone;
    String myErrorMessage;
    boolean myCollapse;
    WhitespacesAndCommentsBinder myLeftBinder = DEFAULT_LEFT_BINDER;
    WhitespacesAndCommentsBinder myRightBinder = DEFAULT_RIGHT_BINDER;

    StartMarker(int lexeme) {
      myLexeme = lexeme;
    }

    @Override
    public @NotNull Marker precede() {
      int index = indexOf(this);
      StartMarker marker = new StartMarker(myLexeme);
      myProduction.add(index, marker);
      return marker;
    }

    @Override
    public void drop() {
      if (myDone != null) throw new IllegalStateException("Marker already done");
      myProduction.remove(indexOf(this));
    }

    @Override
    public void rollbackTo() {
      if (myDone != null) throw new IllegalStateException("Marker already done");
      int index = indexOf(this);
      myCurrentLexeme = myLexeme;
      myProduction.subList(index, myProduction.size()).clear();
    }

    private void checkNotDone() {
      if (myDone != null) throw new IllegalStateException("Marker already done: " + myType);
      if (indexOf(this) < 0) throw new IllegalStateException("Marker was dropped or rolled back");
    }

    @Override
    public void done(@NotNull IElementType type) {
      checkNotDone();
      if (myDebugMode) checkChildrenDone();
      myType = type;
      myDone = new DoneMarker(this, myCurrentLexeme);
      myProduction.add(myDone);
    }

    private void checkChildrenDone() {
      for (int i = indexOf(this) + 1; i < myProduction.size(); i++) {
        Production p = myProduction.get(i);
        if (p instanceof StartMarker && ((StartMarker)p).myDone == null) {
          throw new IllegalStateException("Another not done marker added after this one");
        }
      }
    }

    @Override
    public void collapse(@NotNull IElementType type) {
      done(type);
      myCollapse = true;
    }

    @Override
    public void doneBefore(@NotNull IElementType type, @NotNull Marker before) {
      checkNotDone();
      int beforeIndex = indexOf((StartMarker)before);
      if (beforeIndex <= indexOf(this)) throw new IllegalStateException("'before' marker must follow this one");
      myType = type;
      myDone = new DoneMarker(this, ((StartMarker)before).myLexeme);
      myProduction.add(beforeIndex, myDone);
    }

    @Override
    public void doneBefore(@NotNull IElementType type, @NotNull Marker before, @NotNull String errorMessage) {
      StartMarker error = new StartMarker(((StartMarker)before).myLexeme);
      int beforeIndex = indexOf((StartMarker)before);
      myProduction.add(beforeIndex, error);
      error.myType = TokenType.ERROR_ELEMENT;
      error.myErrorMessage = errorMessage;
      error.myDone = new DoneMarker(error, error.myLexeme);
      myProduction.add(beforeIndex + 1, error.myDone);
      doneBefore(type, before);
    }

    @Override
    public void error(@NotNull String message) {
      myErrorMessage = message;
      done(TokenType.ERROR_ELEMENT);
    }

    @Override
    public void errorBefore(@NotNull String message, @NotNull Marker before) {
      myErrorMessage = message;
      doneBefore(TokenType.ERROR_ELEMENT, before);
    }

    @Override
    public void setCustomEdgeTokenBinders(@Nullable WhitespacesAndCommentsBinder left, @Nullable WhitespacesAndCommentsBinder right) {
      if (left != null) myLeftBinder = left;
      if (right != null) myRightBinder = right;
    }

    @Override
    public @NotNull IElementType getTokenType() {
      return myType;
    }

    @Override
    public int getStartOffset() {
      return myLexStarts[Math.min(myLexeme, myLexemeCount)];
    }

    @Override
    public int getEndOffset() {
      return myDone == null ? getStartOffset() : myLexStarts[Math.min(myDone.myLexeme, myLexemeCount)];
    }

    @Override
    public String toString() {
      return "Marker(" + (myType == null ? "<not done>" : myType) + ")";
    }
  }

  private static final class DoneMarker extends Production {
    final StartMarker myStart;

    DoneMarker(StartMarker start, int lexeme) {
      myStart = start;
      myLexeme = lexeme;
    }
  }

  private int indexOf(Production p) {
    for (int i = myProduction.size() - 1; i >= 0; i--) {
      if (myProduction.get(i) == p) return i;
    }
    return -1;
  }

  // --- tree ---

  @Override
  public @NotNull ASTNode getTreeBuilt() {
    if (myTreeBuilt == null) myTreeBuilt = buildTree();
    return myTreeBuilt;
  }

  private ASTNode buildTree() {
    if (myProduction.isEmpty()) throw new IllegalStateException("Parser produced no markers. Text:\n" + myText);
    StartMarker root = (StartMarker)myProduction.get(0);
    if (root.myDone == null) throw new IllegalStateException("Root marker is not done");
    for (Production p : myProduction) {
      if (p instanceof StartMarker && ((StartMarker)p).myDone == null) {
        throw new IllegalStateException("Unbalanced tree: marker not done");
      }
    }
    int[] bound = bindEdges(root);

    CompositeElement rootNode = createRoot(root.myType);
    List<CompositeElement> stack = new ArrayList<>();
    stack.add(rootNode);
    int lexeme = 0;
    for (int i = 1; i < myProduction.size(); i++) {
      Production p = myProduction.get(i);
      int target = bound[i];
      if (p == root.myDone) break;
      CompositeElement parent = stack.get(stack.size() - 1);
      lexeme = flushTokens(parent, lexeme, target);
      if (p instanceof StartMarker marker) {
        IElementType type = marker.myType;
        if (marker.myCollapse || type instanceof ILazyParseableElementTypeBase) {
          // the node keeps its text as one token or a chameleon; markers inside it are skipped
          int doneIndex = indexOf(marker.myDone);
          int end = Math.max(lexeme, bound[doneIndex]);
          CharSequence text = myText.subSequence(myLexStarts[lexeme], myLexStarts[end]);
          rawAdd(parent, type instanceof ILazyParseableElementTypeBase ? ASTFactory.lazy((ILazyParseableElementTypeBase)type, text)
                                                                       : ASTFactory.leaf(type, text));
          lexeme = end;
          i = doneIndex;
        }
        else {
          CompositeElement node = type == TokenType.ERROR_ELEMENT ? new PsiErrorElementImpl(marker.myErrorMessage) : createComposite(type);
          rawAdd(parent, node);
          stack.add(node);
        }
      }
      else {
        stack.remove(stack.size() - 1);
      }
    }
    flushTokens(rootNode, lexeme, myLexemeCount);
    return rootNode;
  }

  @Override
  public @NotNull FlyweightCapableTreeStructure<LighterASTNode> getLightTree() {
    return new LightTree(getTreeBuilt());
  }

  /** A light view of the built tree; a chameleon not yet parsed shows as a node without children. */
  private static final class LightTree implements FlyweightCapableTreeStructure<LighterASTNode> {
    private final LightNode myRoot;

    LightTree(ASTNode root) {
      myRoot = new LightNode(root, null);
    }

    @Override
    public @NotNull LighterASTNode getRoot() {
      return myRoot;
    }

    @Override
    public @Nullable LighterASTNode getParent(@NotNull LighterASTNode node) {
      return ((LightNode)node).myParent;
    }

    @Override
    public int getChildren(@NotNull LighterASTNode parent, @NotNull Ref<LighterASTNode[]> into) {
      LightNode node = (LightNode)parent;
      List<LighterASTNode> children = new ArrayList<>();
      boolean unparsed = node.myNode instanceof LazyParseableElement && !((LazyParseableElement)node.myNode).isParsed();
      if (!unparsed) {
        for (ASTNode child = node.myNode.getFirstChildNode(); child != null; child = child.getTreeNext()) {
          children.add(new LightNode(child, node));
        }
      }
      into.set(children.toArray(LighterASTNode.EMPTY_ARRAY));
      return children.size();
    }

    @Override
    public @NotNull CharSequence toString(@NotNull LighterASTNode node) {
      return ((LightNode)node).myNode.getChars();
    }

    @Override
    public int getStartOffset(@NotNull LighterASTNode node) {
      return node.getStartOffset();
    }

    @Override
    public int getEndOffset(@NotNull LighterASTNode node) {
      return node.getEndOffset();
    }
  }

  private static final class LightNode implements LighterLazyParseableNode {
    final ASTNode myNode;
    final LightNode myParent;

    LightNode(ASTNode node, LightNode parent) {
      myNode = node;
      myParent = parent;
    }

    @Override
    public @NotNull IElementType getTokenType() {
      return myNode.getElementType();
    }

    @Override
    public int getStartOffset() {
      return myNode.getStartOffset();
    }

    @Override
    public int getEndOffset() {
      return myNode.getStartOffset() + myNode.getTextLength();
    }

    @Override
    public @Nullable PsiFile getContainingFile() {
      return ((TreeElement)myNode).getContainingFile();
    }

    @Override
    public @NotNull CharSequence getText() {
      return myNode.getChars();
    }

    @Override
    public String toString() {
      return myNode.toString();
    }
  }

  private CompositeElement createComposite(IElementType type) {
    if (myFactory != null && !(type instanceof ICompositeElementType)) {
      CompositeElement element = myFactory.createComposite(type);
      if (element != null) return element;
    }
    return ASTFactory.composite(type);
  }

  private static CompositeElement createRoot(IElementType type) {
    if (type instanceof ICompositeElementType) return (CompositeElement)((ICompositeElementType)type).createCompositeNode();
    if (type instanceof ILazyParseableElementTypeBase) return new CompositeElement(type);
    return ASTFactory.composite(type);
  }

  private static void rawAdd(CompositeElement parent, TreeElement child) {
    parent.rawAddChildren(child);
  }

  private int flushTokens(CompositeElement parent, int from, int to) {
    for (int i = from; i < to; i++) {
      rawAdd(parent, createLeaf(myLexTypes[i], myText.subSequence(myLexStarts[i], myLexStarts[i + 1])));
    }
    return Math.max(from, to);
  }

  private TreeElement createLeaf(IElementType type, CharSequence text) {
    if (type instanceof ICustomParsingType) return (TreeElement)((ICustomParsingType)type).parse(text, CHAR_TABLE);
    if (type instanceof ILazyParseableElementTypeBase) return ASTFactory.lazy((ILazyParseableElementTypeBase)type, text);
    LeafElement leaf = myFactory == null ? null : myFactory.createLeaf(type, text);
    if (leaf != null) return leaf;
    leaf = ASTFactory.leaf(type, text);
    if (leaf.getClass() == com.intellij.psi.impl.source.tree.LeafPsiElement.class || leaf instanceof com.intellij.psi.impl.source.xml.XmlTokenImpl) {
      if (myWhitespaces.contains(type)) return new PsiWhiteSpaceImpl(type, text);
      if (myComments.contains(type)) return new PsiCommentImpl(type, text);
    }
    return leaf;
  }

  /** The lexeme index of every production entry once its edge binder has placed it among whitespace and comments. */
  private int[] bindEdges(StartMarker root) {
    int[] bound = new int[myProduction.size()];
    for (int i = 0; i < myProduction.size(); i++) {
      Production p = myProduction.get(i);
      if (p == root) {
        bound[i] = 0;
        continue;
      }
      if (p == root.myDone) {
        bound[i] = myLexemeCount;
        continue;
      }
      int lexeme = Math.min(p.myLexeme, myLexemeCount);
      int wsStart = lexeme;
      while (wsStart > 0 && whitespaceOrComment(myLexTypes[wsStart - 1])) wsStart--;
      int wsEnd = lexeme;
      while (wsEnd < myLexemeCount && whitespaceOrComment(myLexTypes[wsEnd])) wsEnd++;
      if (wsStart == wsEnd) {
        bound[i] = lexeme;
        continue;
      }
      boolean isStart = p instanceof StartMarker;
      // an empty error element binds to the left of whitespace and comments, as its end does
      if (isStart && ((StartMarker)p).myType == TokenType.ERROR_ELEMENT && ((StartMarker)p).myDone.myLexeme == lexeme) {
        bound[i] = wsStart;
        continue;
      }
      WhitespacesAndCommentsBinder binder = isStart ? ((StartMarker)p).myLeftBinder : ((DoneMarker)p).myStart.myRightBinder;
      int first = wsStart;
      int last = wsEnd;
      List<IElementType> tokens = new AbstractList<>() {
        @Override
        public IElementType get(int index) {
          return myLexTypes[first + index];
        }

        @Override
        public int size() {
          return last - first;
        }
      };
      boolean atStreamEdge = isStart ? wsStart == 0 : wsEnd == myLexemeCount;
      int position = binder.getEdgePosition(tokens, atStreamEdge,
                                            index -> myText.subSequence(myLexStarts[first + index], myLexStarts[first + index + 1]));
      bound[i] = wsStart + Math.max(0, Math.min(position, wsEnd - wsStart));
    }
    return bound;
  }
}
