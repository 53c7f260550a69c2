// Stand-in for the host platform: the start. It plays the host and no more: reads the plug-in descriptor
// META-INF/plugin.xml from the class path, registers the services, extension points and extensions it
// declares, opens a file from disk and runs one command on it through the registered extensions.
// Usage: Host COMMAND FILE [ARGS...]; a command is one entry of COMMANDS.
package com.intellij.idea;

import com.intellij.application.options.CodeStyle;
import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.codeInsight.daemon.impl.HighlightInfoFilter;
import com.intellij.codeInsight.editorActions.ExtendWordSelectionHandlerBase;
import com.intellij.codeInsight.editorActions.JoinLinesHandlerDelegate;
import com.intellij.codeInsight.editorActions.TabOutScopesTracker;
import com.intellij.codeInsight.editorActions.TypedHandlerDelegate;
import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate;
import com.intellij.codeInsight.generation.IndentedCommenter;
import com.intellij.codeInsight.highlighting.HighlightErrorFilter;
import com.intellij.codeInsight.highlighting.HighlightUsagesDescriptionLocation;
import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.lang.Commenter;
import com.intellij.lang.CustomUncommenter;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageExtension;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorModificationUtilEx;
import com.intellij.openapi.editor.StripTrailingSpacesFilter;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;
import com.intellij.openapi.editor.actions.FlipCommaIntention;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.ex.util.LexerEditorHighlighter;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.editor.impl.PsiBasedStripTrailingSpacesFilter;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.extensions.ExtensionsArea;
import com.intellij.openapi.fileEditor.impl.LoadTextUtil;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.ElementDescriptionLocation;
import com.intellij.psi.ElementDescriptionProvider;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.codeStyle.CodeStyleConfigurable;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.codeStyle.LanguageCodeStyleSettingsProvider;
import com.intellij.psi.codeStyle.arrangement.ArrangementEngine;
import com.intellij.psi.templateLanguages.MultipleLangCommentProvider;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.usageView.UsageViewLongNameLocation;
import com.intellij.usageView.UsageViewShortNameLocation;
import com.intellij.usageView.UsageViewTypeLocation;
import com.intellij.util.text.CharArrayUtil;
import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.xml.parsers.DocumentBuilderFactory;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

public final class Host {
  /** One command of the start: runs on a file of an open project and prints its result. */
  @FunctionalInterface
  public interface Command {
    void run(@NotNull Project project, @NotNull VirtualFile file, @NotNull List<String> args, @NotNull PrintStream out) throws Exception;
  }

  private static final Map<String, Command> COMMANDS = new LinkedHashMap<>();

  static {
    COMMANDS.put("filetype", Host::fileType);
    COMMANDS.put("tree", Host::tree);
    COMMANDS.put("highlight", Host::highlight);
    COMMANDS.put("select", Host::select);
    COMMANDS.put("join", Host::join);
    COMMANDS.put("type", Host::type);
    COMMANDS.put("enter", Host::enter);
    COMMANDS.put("strip", Host::strip);
    COMMANDS.put("flipcomma", Host::flipComma);
    COMMANDS.put("comment", Host::comment);
    COMMANDS.put("access", Host::access);
    COMMANDS.put("describe", Host::describe);
    COMMANDS.put("errors", Host::errors);
    COMMANDS.put("format", Host::format);
    COMMANDS.put("rearrange", Host::rearrange);
  }

  private record ServiceDeclaration(String serviceInterface, String implementation) {}

  private static final List<ServiceDeclaration> ourProjectServices = new ArrayList<>();
  private static boolean ourLoaded;

  private Host() {
  }

  public static void main(String[] args) throws Exception {
    int code = run(args, System.out);
    if (code != 0) System.exit(code);
  }

  /** Runs one command; the exit code is 0 on success and 2 on a wrong command line. */
  public static int run(String @NotNull [] args, @NotNull PrintStream out) throws Exception {
    if (args.length >= 2 && args[0].equals("codestyle")) {
      load();
      codeStyle(Arrays.asList(args).subList(1, args.length), out);
      return 0;
    }
    Command command = args.length >= 2 ? COMMANDS.get(args[0]) : null;
    if (command == null) {
      out.println("usage: COMMAND FILE [ARGS...], or codestyle LANGUAGE [SETTINGS-FILE] [--save]; commands: " + String.join(", ", COMMANDS.keySet()));
      return 2;
    }
    load();
    Path path = Path.of(args[1]).toAbsolutePath().normalize();
    VirtualFile file = LocalFileSystem.getInstance().findFileByNioFile(path);
    if (file == null) {
      out.println("no such file: " + path);
      return 2;
    }
    Path parent = path.getParent();
    command.run(openProject(parent != null ? parent : path), file, Arrays.asList(args).subList(2, args.length), out);
    return 0;
  }

  /** Creates the application and registers what the plug-in descriptor declares; the second call does nothing. */
  public static synchronized void load() throws Exception {
    if (ourLoaded) return;
    ClassLoader loader = Host.class.getClassLoader();
    URL descriptor = loader.getResource("META-INF/plugin.xml");
    if (descriptor == null) throw new IllegalStateException("META-INF/plugin.xml is not on the class path");
    ApplicationImpl application = new ApplicationImpl(false);
    ApplicationManager.setApplication(application);
    Element root;
    try (InputStream in = descriptor.openStream()) {
      root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
    }
    String pluginId = childText(root, "id");
    for (Element points : children(root, "extensionPoints")) {
      for (Element point : children(points, "extensionPoint")) {
        String name = point.hasAttribute("qualifiedName") ? point.getAttribute("qualifiedName") : pluginId + "." + point.getAttribute("name");
        ExtensionsArea.registerExtensionPoint(name, point.hasAttribute("beanClass") ? point.getAttribute("beanClass") : null);
      }
    }
    for (Element extensions : children(root, "extensions")) {
      String namespace = extensions.getAttribute("defaultExtensionNs");
      for (Element extension : children(extensions, null)) {
        Map<String, String> attributes = attributes(extension);
        String tag = extension.getTagName();
        if (namespace.equals("com.intellij") && (tag.equals("applicationService") || tag.equals("projectService"))) {
          String implementation = attributes.get("serviceImplementation");
          String serviceInterface = attributes.getOrDefault("serviceInterface", implementation);
          if (tag.equals("applicationService")) application.registerService(serviceInterface, implementation, loader);
          else ourProjectServices.add(new ServiceDeclaration(serviceInterface, implementation));
        }
        else {
          ExtensionsArea.registerExtension(namespace + "." + tag, attributes, loader);
        }
      }
    }
    ourLoaded = true;
  }

  /** A project over the folder, with the project services of the descriptor. */
  public static @NotNull Project openProject(@NotNull Path baseDir) {
    ProjectImpl project = new ProjectImpl(baseDir);
    for (ServiceDeclaration service : ourProjectServices) {
      project.registerService(service.serviceInterface(), service.implementation(), Host.class.getClassLoader());
    }
    return project;
  }

  /** filetype FILE: the file type that the registered file types give the file, and its language. */
  private static void fileType(Project project, VirtualFile file, List<String> args, PrintStream out) {
    FileType type = file.getFileType();
    Language language = type instanceof LanguageFileType languageType ? languageType.getLanguage() : null;
    out.println("file type: " + type.getName());
    out.println("language: " + (language != null ? language.getID() : "none"));
  }

  /** highlight FILE: each token of the highlighting lexer that the highlighter registered for the file's language gives, with its text styles. */
  private static void highlight(Project project, VirtualFile file, List<String> args, PrintStream out) {
    FileType type = file.getFileType();
    SyntaxHighlighter highlighter = type instanceof LanguageFileType languageType
                                    ? SyntaxHighlighterFactory.getSyntaxHighlighter(languageType.getLanguage(), project, file) : null;
    if (highlighter == null) {
      out.println("no syntax highlighter for " + file.getName());
      return;
    }
    Lexer lexer = highlighter.getHighlightingLexer();
    CharSequence text = LoadTextUtil.loadText(file);
    for (lexer.start(text); lexer.getTokenType() != null; lexer.advance()) {
      IElementType token = lexer.getTokenType();
      List<String> keys = new ArrayList<>();
      for (TextAttributesKey key : highlighter.getTokenHighlights(token)) keys.add(key.getExternalName());
      String tokenText = text.subSequence(lexer.getTokenStart(), lexer.getTokenEnd()).toString().replace("\n", "\\n").replace("\t", "\\t");
      out.println(lexer.getTokenStart() + "-" + lexer.getTokenEnd() + " " + token + " '" + tokenText + "' " + String.join(", ", keys));
    }
  }

  /** The PSI of the file, with its document committed. */
  private static PsiFile psiFile(Project project, VirtualFile file) {
    PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
    if (psiFile == null) throw new IllegalStateException("no PSI for " + file.getName());
    Document document = PsiDocumentManager.getInstance(project).getDocument(psiFile);
    if (document != null) PsiDocumentManager.getInstance(project).commitDocument(document);
    return psiFile;
  }

  /** An editor over the file's document, highlighted by the highlighter registered for its language, the caret at the offset. */
  private static Editor openEditor(Project project, PsiFile psiFile, int caretOffset) {
    Document document = PsiDocumentManager.getInstance(project).getDocument(psiFile);
    SyntaxHighlighter highlighter = SyntaxHighlighterFactory.getSyntaxHighlighter(psiFile.getLanguage(), project, psiFile.getVirtualFile());
    if (document == null || highlighter == null) throw new IllegalStateException("no document or highlighter for " + psiFile.getName());
    Editor editor = new EditorImpl(document, new LexerEditorHighlighter(highlighter));
    editor.getCaretModel().moveToOffset(caretOffset);
    return editor;
  }

  private static String show(CharSequence text) {
    return text.toString().replace("\n", "\\n").replace("\t", "\\t");
  }

  /** Prints the document with the caret marked. */
  private static void printWithCaret(Document document, int caret, PrintStream out) {
    String text = document.getText();
    out.print(text.substring(0, caret) + "<caret>" + text.substring(caret));
    if (!text.endsWith("\n")) out.println();
  }

  /** select FILE OFFSET: each step of extend selection from the offset, over the ranges of the enclosing elements and of every registered selectioner. */
  private static void select(Project project, VirtualFile file, List<String> args, PrintStream out) {
    PsiFile psiFile = psiFile(project, file);
    int offset = Integer.parseInt(args.get(0));
    Editor editor = openEditor(project, psiFile, offset);
    CharSequence text = editor.getDocument().getCharsSequence();
    List<ExtendWordSelectionHandlerBase> selectioners = ExtensionPointName.<ExtendWordSelectionHandlerBase>create("com.intellij.extendWordSelectionHandler").getExtensionList();
    PsiElement leaf = psiFile.findElementAt(offset);
    if (offset > 0 && (leaf == null || leaf instanceof PsiWhiteSpace || !isWordPart(text, offset) && isWordPart(text, offset - 1))) {
      leaf = psiFile.findElementAt(offset - 1);
    }
    List<TextRange> candidates = new ArrayList<>();
    int minimalLength = 0;
    for (PsiElement e = leaf; e != null; e = e instanceof PsiFile ? null : e.getParent()) {
      candidates.add(e.getTextRange());
      for (ExtendWordSelectionHandlerBase selectioner : selectioners) {
        if (!selectioner.canSelect(e)) continue;
        if (e == leaf) minimalLength = Math.max(minimalLength, selectioner.getMinimalTextRangeLength(e, text, offset));
        List<TextRange> ranges = selectioner.select(e, text, offset, editor);
        if (ranges == null) continue;
        for (TextRange range : ranges) {
          if (range != null && range.getStartOffset() <= range.getEndOffset()) candidates.add(new TextRange(range.getStartOffset(), range.getEndOffset()));
        }
      }
    }
    TextRange current = new TextRange(offset, offset);
    for (int step = 1; ; step++) {
      TextRange next = null;
      for (TextRange range : candidates) {
        if (range.contains(current) && !range.equals(current) && range.getLength() >= (step == 1 ? minimalLength : 0) &&
            (next == null || range.getLength() < next.getLength())) {
          next = range;
        }
      }
      if (next == null) break;
      editor.getSelectionModel().setSelection(next.getStartOffset(), next.getEndOffset());
      out.println(step + ": " + next.getStartOffset() + "-" + next.getEndOffset() + " '" + show(editor.getSelectionModel().getSelectedText()) + "'");
      current = next;
    }
  }

  private static boolean isWordPart(CharSequence text, int offset) {
    return offset < text.length() && (Character.isLetterOrDigit(text.charAt(offset)) || text.charAt(offset) == '_' || text.charAt(offset) == '$');
  }

  /** join FILE LINE: joins line LINE (from 1) with the next through the registered join-lines delegates, else plainly with one space. */
  private static void join(Project project, VirtualFile file, List<String> args, PrintStream out) {
    PsiFile psiFile = psiFile(project, file);
    Document document = PsiDocumentManager.getInstance(project).getDocument(psiFile);
    int line = Integer.parseInt(args.get(0)) - 1;
    if (document == null || line < 0 || line + 1 >= document.getLineCount()) throw new IllegalArgumentException("no line after line " + (line + 1));
    CharSequence text = document.getCharsSequence();
    int lineStart = document.getLineStartOffset(line);
    int start = document.getLineEndOffset(line);
    while (start > lineStart && (text.charAt(start - 1) == ' ' || text.charAt(start - 1) == '\t')) start--;
    start = Math.max(lineStart, start - 1);
    int end = CharArrayUtil.shiftForward(text, document.getLineStartOffset(line + 1), " \t");
    int caret = JoinLinesHandlerDelegate.CANNOT_JOIN;
    for (JoinLinesHandlerDelegate delegate : ExtensionPointName.<JoinLinesHandlerDelegate>create("com.intellij.joinLinesHandler").getExtensionList()) {
      caret = delegate.tryJoinLines(document, psiFile, start, end);
      if (caret != JoinLinesHandlerDelegate.CANNOT_JOIN) break;
    }
    if (caret != JoinLinesHandlerDelegate.CANNOT_JOIN) {
      PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(document);
    }
    else {
      document.replaceString(start + 1, end, start + 1 < end && end < text.length() ? " " : "");
      caret = start + 1;
    }
    printWithCaret(document, Math.min(caret, document.getTextLength()), out);
  }

  /** type FILE OFFSET CHAR: types the character at the offset (or over the selection START-END) through the registered typed handlers. */
  private static void type(Project project, VirtualFile file, List<String> args, PrintStream out) {
    PsiFile psiFile = psiFile(project, file);
    String[] range = args.get(0).split("-");
    int start = Integer.parseInt(range[0]);
    int end = range.length > 1 ? Integer.parseInt(range[1]) : start;
    char c = args.get(1).charAt(0);
    Editor editor = openEditor(project, psiFile, end);
    if (end > start) editor.getSelectionModel().setSelection(start, end);
    List<TypedHandlerDelegate> delegates = ExtensionPointName.<TypedHandlerDelegate>create("com.intellij.typedHandler").getExtensionList();
    boolean done = false;
    if (editor.getSelectionModel().hasSelection()) {
      for (TypedHandlerDelegate delegate : delegates) {
        TypedHandlerDelegate.Result result = delegate.beforeSelectionRemoved(c, project, editor, psiFile);
        if (result == TypedHandlerDelegate.Result.STOP) done = true;
        if (result != TypedHandlerDelegate.Result.CONTINUE) break;
      }
    }
    if (!done) {
      EditorModificationUtilEx.insertStringAtCaret(editor, String.valueOf(c));
      PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
      for (TypedHandlerDelegate delegate : delegates) {
        if (delegate.charTyped(c, project, editor, psiFile) != TypedHandlerDelegate.Result.CONTINUE) break;
      }
    }
    int caret = editor.getCaretModel().getOffset();
    printWithCaret(editor.getDocument(), caret, out);
    if (TabOutScopesTracker.getInstance().hasScopeEndingAt(editor, caret)) out.println("tab out of scope at " + caret);
  }

  /** enter FILE OFFSET: presses Enter at the offset: the registered enter delegates, then the line is split, keeping its indent and adding one after an opening bracket. */
  private static void enter(Project project, VirtualFile file, List<String> args, PrintStream out) {
    PsiFile psiFile = psiFile(project, file);
    int offset = Integer.parseInt(args.get(0));
    Editor editor = openEditor(project, psiFile, offset);
    int indentSize = CodeStyle.getLanguageSettings(psiFile).getIndentOptions() != null ? CodeStyle.getLanguageSettings(psiFile).getIndentOptions().INDENT_SIZE : 4;
    EditorActionHandler splitLine = new EditorActionHandler() {
      @Override
      public void execute(@NotNull Editor editor, @NotNull DataContext dataContext) {
        Document document = editor.getDocument();
        CharSequence text = document.getCharsSequence();
        int caret = editor.getCaretModel().getOffset();
        int lineStart = document.getLineStartOffset(document.getLineNumber(caret));
        String indent = text.subSequence(lineStart, CharArrayUtil.shiftForward(text, lineStart, " \t")).toString();
        int before = caret - 1;
        while (before >= lineStart && (text.charAt(before) == ' ' || text.charAt(before) == '\t')) before--;
        if (before >= lineStart && "{([".indexOf(text.charAt(before)) >= 0) indent += " ".repeat(indentSize);
        document.deleteString(caret, CharArrayUtil.shiftForward(text, caret, " \t"));
        document.insertString(caret, "\n" + indent);
        editor.getCaretModel().moveToOffset(caret + 1 + indent.length());
      }
    };
    Ref<Integer> caretOffset = Ref.create(offset);
    Ref<Integer> caretAdvance = Ref.create(0);
    boolean split = true;
    for (EnterHandlerDelegate delegate : ExtensionPointName.<EnterHandlerDelegate>create("com.intellij.enterHandlerDelegate").getExtensionList()) {
      EnterHandlerDelegate.Result result = delegate.preprocessEnter(psiFile, editor, caretOffset, caretAdvance, DataContext.EMPTY_CONTEXT, splitLine);
      if (result == EnterHandlerDelegate.Result.Stop) split = false;
      if (result != EnterHandlerDelegate.Result.Continue) break;
    }
    if (split) {
      editor.getCaretModel().moveToOffset(caretOffset.get());
      splitLine.execute(editor, DataContext.EMPTY_CONTEXT);
      editor.getCaretModel().moveToOffset(editor.getCaretModel().getOffset() + caretAdvance.get());
    }
    printWithCaret(editor.getDocument(), editor.getCaretModel().getOffset(), out);
  }

  /** strip FILE: strips trailing spaces from the lines that every filter of the registered filter factories allows. */
  private static void strip(Project project, VirtualFile file, List<String> args, PrintStream out) {
    PsiFile psiFile = psiFile(project, file);
    Document document = PsiDocumentManager.getInstance(project).getDocument(psiFile);
    if (document == null) throw new IllegalStateException("no document for " + file.getName());
    List<StripTrailingSpacesFilter> filters = new ArrayList<>();
    for (PsiBasedStripTrailingSpacesFilter.Factory factory :
      ExtensionPointName.<PsiBasedStripTrailingSpacesFilter.Factory>create("com.intellij.stripTrailingSpacesFilterFactory").getExtensionList()) {
      StripTrailingSpacesFilter filter = factory.createFilter(project, document);
      if (filter != null) filters.add(filter);
    }
    for (int line = document.getLineCount() - 1; line >= 0; line--) {
      CharSequence text = document.getCharsSequence();
      int lineEnd = document.getLineEndOffset(line);
      int start = lineEnd;
      while (start > document.getLineStartOffset(line) && (text.charAt(start - 1) == ' ' || text.charAt(start - 1) == '\t')) start--;
      if (start == lineEnd) continue;
      int number = line;
      boolean allowed = filters.stream().allMatch(filter -> filter.isStripSpacesAllowedForLine(number));
      out.println("line " + (line + 1) + ": " + (allowed ? "stripped" : "kept"));
      if (allowed) document.deleteString(start, lineEnd);
    }
    out.print(document.getText());
  }

  /** flipcomma FILE OFFSET: swaps the elements around the comma at the offset through the registered flippers. */
  private static void flipComma(Project project, VirtualFile file, List<String> args, PrintStream out) {
    PsiFile psiFile = psiFile(project, file);
    Document document = PsiDocumentManager.getInstance(project).getDocument(psiFile);
    if (!FlipCommaIntention.invoke(psiFile, Integer.parseInt(args.get(0)))) {
      out.println("nothing to flip");
      return;
    }
    if (document != null) PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(document);
    out.print(psiFile.getText());
  }

  /** comment FILE LINE: comments or uncomments line LINE (from 1) with the commenter a registered multi-language provider or the language gives. */
  private static void comment(Project project, VirtualFile file, List<String> args, PrintStream out) {
    PsiFile psiFile = psiFile(project, file);
    int line = Integer.parseInt(args.get(0)) - 1;
    Editor editor = openEditor(project, psiFile, 0);
    Document document = editor.getDocument();
    CharSequence text = document.getCharsSequence();
    int lineStart = document.getLineStartOffset(line);
    int lineEnd = document.getLineEndOffset(line);
    int first = CharArrayUtil.shiftForward(text, lineStart, " \t");
    int last = lineEnd;
    while (last > first && Character.isWhitespace(text.charAt(last - 1))) last--;
    editor.getCaretModel().moveToOffset(first);
    Commenter commenter = null;
    for (MultipleLangCommentProvider provider : MultipleLangCommentProvider.EP_NAME.getExtensionList()) {
      if (provider.canProcess(psiFile, psiFile.getViewProvider())) {
        commenter = provider.getLineCommenter(psiFile, editor, languageAt(psiFile, first), languageAt(psiFile, Math.max(first, last - 1)));
        break;
      }
    }
    if (commenter == null) commenter = new LanguageExtension<Commenter>("com.intellij.lang.commenter").forLanguage(psiFile.getLanguage());
    if (commenter == null) throw new IllegalStateException("no commenter for " + psiFile.getLanguage().getID());
    CommonCodeStyleSettings settings = CodeStyle.getLanguageSettings(psiFile);
    String prefix = commenter.getLineCommentPrefix();
    String blockPrefix = commenter.getBlockCommentPrefix();
    String blockSuffix = commenter.getBlockCommentSuffix();
    CharSequence content = text.subSequence(first, last);
    if (prefix != null) {
      if (CharArrayUtil.regionMatches(text, first, prefix)) {
        int end = first + prefix.length();
        if (settings.LINE_COMMENT_ADD_SPACE && end < last && text.charAt(end) == ' ') end++;
        document.deleteString(first, end);
      }
      else {
        Boolean forced = commenter instanceof IndentedCommenter indented ? indented.forceIndentedLineComment() : null;
        boolean atIndent = forced != null ? forced : !settings.LINE_COMMENT_AT_FIRST_COLUMN;
        document.insertString(atIndent ? first : lineStart, prefix + (settings.LINE_COMMENT_ADD_SPACE ? " " : ""));
      }
    }
    else if (blockPrefix != null && blockSuffix != null) {
      if (commenter instanceof CustomUncommenter uncommenter && uncommenter.findMaximumCommentedRange(content) != null) {
        List<Couple<TextRange>> ranges = new ArrayList<>(uncommenter.getCommentRangesToDelete(content));
        for (int i = ranges.size() - 1; i >= 0; i--) {
          document.deleteString(first + ranges.get(i).second.getStartOffset(), first + ranges.get(i).second.getEndOffset());
          document.deleteString(first + ranges.get(i).first.getStartOffset(), first + ranges.get(i).first.getEndOffset());
        }
      }
      else if (!(commenter instanceof CustomUncommenter) && content.toString().startsWith(blockPrefix) && content.toString().endsWith(blockSuffix) &&
               content.length() >= blockPrefix.length() + blockSuffix.length()) {
        document.deleteString(last - blockSuffix.length(), last);
        document.deleteString(first, first + blockPrefix.length());
      }
      else {
        String space = settings.BLOCK_COMMENT_ADD_SPACE ? " " : "";
        document.insertString(last, space + blockSuffix);
        document.insertString(first, blockPrefix + space);
      }
    }
    out.print(document.getText());
  }

  private static Language languageAt(PsiFile psiFile, int offset) {
    PsiElement element = psiFile.findElementAt(offset);
    return element != null ? element.getLanguage() : psiFile.getLanguage();
  }

  /** The reference at the offset: the innermost element there that has one. */
  private static PsiReference referenceAt(PsiFile psiFile, int offset) {
    for (PsiElement e = psiFile.findElementAt(offset); e != null && !(e instanceof PsiFile); e = e.getParent()) {
      PsiReference reference = e.getReference();
      if (reference != null) return reference;
    }
    return null;
  }

  /** The declaration whose name is at the offset. */
  private static PsiNameIdentifierOwner declarationAt(PsiFile psiFile, int offset) {
    PsiNameIdentifierOwner owner = PsiTreeUtil.getParentOfType(psiFile.findElementAt(offset), PsiNameIdentifierOwner.class, false);
    PsiElement name = owner != null ? owner.getNameIdentifier() : null;
    return name != null && name.getTextRange().containsOffset(offset) ? owner : null;
  }

  /** access FILE OFFSET: how the usage or declaration at the offset reads or writes, by each registered read/write access detector. */
  private static void access(Project project, VirtualFile file, List<String> args, PrintStream out) {
    PsiFile psiFile = psiFile(project, file);
    int offset = Integer.parseInt(args.get(0));
    PsiReference reference = referenceAt(psiFile, offset);
    PsiElement target = reference != null ? reference.resolve() : null;
    PsiNameIdentifierOwner declaration = declarationAt(psiFile, offset);
    for (ReadWriteAccessDetector detector : ExtensionPointName.<ReadWriteAccessDetector>create("com.intellij.readWriteAccessDetector").getExtensionList()) {
      out.println(detector.getClass().getSimpleName() + ":");
      if (reference != null) {
        out.println("  usage '" + show(reference.getElement().getText()) + "': " + detector.getExpressionAccess(reference.getElement()));
        if (target != null) {
          out.println("  resolves to '" + show(target.getText()) + "': " + detector.getReferenceAccess(target, reference) +
                      (detector.isReadWriteAccessible(target) ? "" : " (not highlighted as read/write)"));
        }
      }
      if (declaration != null) {
        out.println("  declaration '" + declaration.getName() + "' writes: " + detector.isDeclarationWriteAccess(declaration));
      }
    }
  }

  /** describe FILE OFFSET: the descriptions the registered element description providers give the declaration at the offset, or the target of the reference there. */
  private static void describe(Project project, VirtualFile file, List<String> args, PrintStream out) {
    PsiFile psiFile = psiFile(project, file);
    int offset = Integer.parseInt(args.get(0));
    PsiElement element = declarationAt(psiFile, offset);
    PsiReference reference = element == null ? referenceAt(psiFile, offset) : null;
    if (reference != null) element = reference.resolve();
    if (element == null) {
      out.println("no element at " + offset);
      return;
    }
    List<ElementDescriptionProvider> providers = ExtensionPointName.<ElementDescriptionProvider>create("com.intellij.elementDescriptionProvider").getExtensionList();
    for (ElementDescriptionLocation location : List.of(UsageViewTypeLocation.INSTANCE, UsageViewShortNameLocation.INSTANCE,
                                                       UsageViewLongNameLocation.INSTANCE, HighlightUsagesDescriptionLocation.INSTANCE)) {
      String description = null;
      for (ElementDescriptionProvider provider : providers) {
        description = provider.getElementDescription(element, location);
        if (description != null) break;
      }
      out.println(location.getClass().getSimpleName() + ": " + (description != null ? description : "(none)"));
    }
  }

  /** errors FILE: the syntax errors of the file, each shown or filtered by the registered error and highlight filters. */
  /** tree FILE: the syntax tree that the parser definition registered for the file's language builds, lazy parts opened, whitespace left out. */
  private static void tree(Project project, VirtualFile file, List<String> args, PrintStream out) {
    printTree(psiFile(project, file).getNode(), 0, out);
  }

  private static void printTree(com.intellij.lang.ASTNode node, int depth, PrintStream out) {
    if (node.getPsi() instanceof PsiWhiteSpace) return;
    com.intellij.lang.ASTNode child = node.getFirstChildNode();
    String name = node.getPsi() instanceof PsiErrorElement error ? "ERROR: " + error.getErrorDescription() : node.getElementType().toString();
    TextRange range = node.getTextRange();
    out.println("  ".repeat(depth) + name + " " + range.getStartOffset() + "-" + range.getEndOffset() +
                (child == null ? " '" + show(node.getText()) + "'" : ""));
    for (; child != null; child = child.getTreeNext()) printTree(child, depth + 1, out);
  }

  private static void errors(Project project, VirtualFile file, List<String> args, PrintStream out) {
    PsiFile psiFile = psiFile(project, file);
    List<HighlightErrorFilter> errorFilters = ExtensionPointName.<HighlightErrorFilter>create("com.intellij.highlightErrorFilter").getExtensionList();
    List<HighlightInfoFilter> infoFilters = ExtensionPointName.<HighlightInfoFilter>create("com.intellij.daemon.highlightInfoFilter").getExtensionList();
    for (PsiErrorElement error : SyntaxTraverser.psiTraverser(psiFile).filter(PsiErrorElement.class)) {
      TextRange range = error.getTextRange();
      HighlightInfo info = new HighlightInfo(HighlightSeverity.ERROR, range.getStartOffset(), range.getEndOffset(), error.getErrorDescription());
      boolean shown = errorFilters.stream().allMatch(filter -> filter.shouldHighlightErrorElement(error)) &&
                      infoFilters.stream().allMatch(filter -> filter.accept(info, psiFile));
      out.println(range.getStartOffset() + "-" + range.getEndOffset() + " " + error.getErrorDescription() + (shown ? "" : " (filtered)"));
    }
  }

  /** Reads the code style options of the project from the properties file named by the first argument, if any. */
  private static void readCodeStyle(Project project, List<String> args) throws IOException {
    if (args.isEmpty()) return;
    Properties properties = new Properties();
    try (Reader reader = Files.newBufferedReader(Path.of(args.get(0)))) {
      properties.load(reader);
    }
    CodeStyle.getSettings(project).readExternal(properties);
  }

  private static void printDocument(Project project, PsiFile psiFile, PrintStream out) {
    Document document = PsiDocumentManager.getInstance(project).getDocument(psiFile);
    out.print(document != null ? document.getText() : psiFile.getText());
  }

  /** format FILE [SETTINGS-FILE]: reformats the file through the registered formatter and post-format passes, with the code style of the settings file. */
  private static void format(Project project, VirtualFile file, List<String> args, PrintStream out) throws IOException {
    readCodeStyle(project, args);
    PsiFile psiFile = psiFile(project, file);
    CodeStyleManager.getInstance(project).reformatText(psiFile, 0, psiFile.getTextLength());
    printDocument(project, psiFile, out);
  }

  /** rearrange FILE [SETTINGS-FILE]: orders the members of the file through the registered rearranger, with the code style of the settings file. */
  private static void rearrange(Project project, VirtualFile file, List<String> args, PrintStream out) throws IOException {
    readCodeStyle(project, args);
    PsiFile psiFile = psiFile(project, file);
    ArrangementEngine.arrange(psiFile, List.of(psiFile.getTextRange()));
    printDocument(project, psiFile, out);
  }

  /**
   * codestyle LANGUAGE [SETTINGS-FILE] [--save]: opens the code style page of the language's registered provider over the
   * settings of the file; with --save the page applies its options instead, and the settings are printed and stored back.
   */
  private static void codeStyle(List<String> args, PrintStream out) throws IOException {
    LanguageCodeStyleSettingsProvider provider = null;
    for (LanguageCodeStyleSettingsProvider candidate : LanguageCodeStyleSettingsProvider.EP_NAME.getExtensionList()) {
      if (candidate.getLanguage().getID().equals(args.get(0))) provider = candidate;
    }
    CodeStyleSettings settings = new CodeStyleSettings();
    Path file = args.size() > 1 && !args.get(1).equals("--save") ? Path.of(args.get(1)) : null;
    Properties properties = new Properties();
    if (file != null && Files.exists(file)) {
      try (Reader reader = Files.newBufferedReader(file)) {
        properties.load(reader);
      }
      settings.readExternal(properties);
    }
    CodeStyleConfigurable configurable = provider == null ? null : provider.createConfigurable(settings, settings.clone());
    if (configurable == null) {
      out.println("no code style page for " + args.get(0));
      return;
    }
    JComponent component = configurable.createComponent();
    if (!args.contains("--save")) {
      JFrame frame = new JFrame(configurable.getDisplayName());
      frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      frame.add(component);
      frame.pack();
      frame.setVisible(true);
      return;
    }
    configurable.apply();
    properties.clear();
    settings.writeExternal(properties);
    for (String key : new TreeSet<>(properties.stringPropertyNames())) out.println(key + "=" + properties.getProperty(key));
    if (file != null) {
      try (Writer writer = Files.newBufferedWriter(file)) {
        properties.store(writer, null);
      }
    }
  }

  private static List<Element> children(Element parent, String tag) {
    List<Element> result = new ArrayList<>();
    NodeList nodes = parent.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      if (nodes.item(i) instanceof Element element && (tag == null || element.getTagName().equals(tag))) result.add(element);
    }
    return result;
  }

  private static String childText(Element parent, String tag) {
    List<Element> found = children(parent, tag);
    return found.isEmpty() ? "" : found.get(0).getTextContent().trim();
  }

  private static Map<String, String> attributes(Element element) {
    Map<String, String> result = new LinkedHashMap<>();
    NamedNodeMap attributes = element.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++) {
      Node attribute = attributes.item(i);
      result.put(attribute.getNodeName(), attribute.getNodeValue());
    }
    return result;
  }
}
