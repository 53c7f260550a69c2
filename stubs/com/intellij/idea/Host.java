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
import com.intellij.lang.HtmlScriptContentProvider;
import com.intellij.lang.ASTFactory;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageExtension;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.lang.documentation.DocumentationProvider;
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
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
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
import com.intellij.model.psi.PsiExternalReferenceHost;
import com.intellij.platform.backend.documentation.DocumentationTarget;
import com.intellij.polySymbols.PolySymbol;
import com.intellij.polySymbols.PolySymbolQualifiedKind;
import com.intellij.polySymbols.query.PolySymbolQueryScopeContributor;
import com.intellij.polySymbols.query.PolySymbolQueryScopeProviderRegistrar;
import com.intellij.polySymbols.query.PolySymbolScope;
import com.intellij.psi.ElementDescriptionLocation;
import com.intellij.psi.ElementDescriptionProvider;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.codeStyle.CodeStyleConfigurable;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CodeStyleSettingsCustomDataSynchronizer;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.codeStyle.LanguageCodeStyleSettingsProvider;
import com.intellij.psi.codeStyle.OptionFields;
import com.intellij.psi.codeStyle.arrangement.ArrangementEngine;
import com.intellij.psi.templateLanguages.MultipleLangCommentProvider;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILazyParseableElementTypeBase;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.usageView.UsageViewLongNameLocation;
import com.intellij.usageView.UsageViewShortNameLocation;
import com.intellij.usageView.UsageViewTypeLocation;
import com.intellij.util.QueryExecutor;
import com.intellij.util.text.CharArrayUtil;
import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import javax.xml.parsers.DocumentBuilderFactory;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;
import java.util.regex.Matcher;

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
    COMMANDS.put("reparse", Host::reparse);
    COMMANDS.put("settings", Host::settings);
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
    COMMANDS.put("definitions", Host::definitions);
    COMMANDS.put("errors", Host::errors);
    COMMANDS.put("format", Host::format);
    COMMANDS.put("rearrange", Host::rearrange);
    COMMANDS.put("typeof", Host::typeOf);
    COMMANDS.put("flow", Host::flow);
    COMMANDS.put("jsx", Host::jsx);
    COMMANDS.put("scriptcontent", Host::scriptContent);
    COMMANDS.put("config", Host::config);
    COMMANDS.put("jsdoc", Host::jsdoc);
    COMMANDS.put("doc", Host::doc);
    COMMANDS.put("resolve", Host::resolve);
    COMMANDS.put("index", Host::index);
  }

  private record ServiceDeclaration(String serviceInterface, String implementation) {}

  private static final List<ServiceDeclaration> ourProjectServices = new ArrayList<>();
  private static final List<ServiceDeclaration> ourApplicationServices = new ArrayList<>();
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
    LocalFileSystem.getInstance().refresh(false);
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
    // Of the descriptor, only id, extensionPoints and extensions are read. The platform also loads
    // depends entries with their optional config files, listeners and actions.
    for (Element points : children(root, "extensionPoints")) {
      for (Element point : children(points, "extensionPoint")) {
        String name = point.hasAttribute("qualifiedName") ? point.getAttribute("qualifiedName") : pluginId + "." + point.getAttribute("name");
        // Only beanClass is passed on. In the platform a descriptor may name an interface
        // attribute in its place, and the area and dynamic attributes also shape the extension
        // point; none of these are read here.
        ExtensionsArea.registerExtensionPoint(name, point.hasAttribute("beanClass") ? point.getAttribute("beanClass") : null);
      }
    }
    for (Element extensions : children(root, "extensions")) {
      String namespace = extensions.getAttribute("defaultExtensionNs");
      for (Element extension : children(extensions, null)) {
        Map<String, String> attributes = attributes(extension);
        String tag = extension.getTagName();
        if (namespace.equals("com.intellij") && (tag.equals("applicationService") || tag.equals("projectService"))) {
          // Only serviceInterface and serviceImplementation count here. The platform also honours
          // attributes such as headlessImplementation, testServiceImplementation and preload,
          // which this host ignores.
          String implementation = attributes.get("serviceImplementation");
          String serviceInterface = attributes.getOrDefault("serviceInterface", implementation);
          if (tag.equals("applicationService")) {
            application.registerService(serviceInterface, implementation, loader);
            ourApplicationServices.add(new ServiceDeclaration(serviceInterface, implementation));
          }
          else ourProjectServices.add(new ServiceDeclaration(serviceInterface, implementation));
        }
        else {
          // A moduleService tag in the com.intellij namespace lands here as an ordinary extension
          // named com.intellij.moduleService. The platform registers such a tag as a service of
          // each module instead.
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

  /**
   * filetype FILE: the file type that the registered file types give the file, its language, and the dialect that
   * the elements of its PSI report (the file's language when it has none).
   */
  private static void fileType(Project project, VirtualFile file, List<String> args, PrintStream out) {
    FileType type = file.getFileType();
    Language language = type instanceof LanguageFileType languageType ? languageType.getLanguage() : null;
    out.println("file type: " + type.getName());
    out.println("language: " + (language != null ? language.getID() : "none"));
    PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
    if (psiFile == null) return;
    Language dialect = psiFile.getLanguage();
    for (PsiElement child = psiFile.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getFirstChild() != null && !(child instanceof PsiComment)) {
        dialect = child.getLanguage();
        break;
      }
    }
    out.println("dialect: " + dialect.getID());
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

  /** select FILE OFFSET: each step of extend selection from the offset, over the word there, the enclosing elements and the ranges of every registered selectioner. */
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
    if (leaf != null) {
      int wordStart = offset;
      int wordEnd = offset;
      while (wordStart > leaf.getTextRange().getStartOffset() && isWordPart(text, wordStart - 1)) wordStart--;
      while (wordEnd < leaf.getTextRange().getEndOffset() && isWordPart(text, wordEnd)) wordEnd++;
      if (wordStart < wordEnd) candidates.add(new TextRange(wordStart, wordEnd));
    }
    int minimalLength = 0;
    for (PsiElement e = leaf; e != null; e = e instanceof PsiFile ? null : e.getParent()) {
      if (!(e instanceof PsiWhiteSpace)) candidates.add(e.getTextRange());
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
    // Delegates are asked only through tryJoinLines. The platform's Join Lines first offers
    // delegates that are JoinRawLinesHandlerDelegate the unchanged text through tryJoinRawLines.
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

  /**
   * type FILE OFFSET CHAR [SETTINGS-FILE]: types the character at the offset (or over the selection START-END) through the registered typed
   * handlers, with the code style and editor options of the settings file.
   */
  private static void type(Project project, VirtualFile file, List<String> args, PrintStream out) throws IOException {
    PsiFile psiFile = psiFile(project, file);
    readCodeStyle(project, args.subList(2, args.size()));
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
    // No delegate is asked checkAutoPopup or beforeCharTyped here, and no bracket or quote is
    // paired or typed over. The platform's typed handler calls both before inserting and skips the
    // insertion when beforeCharTyped returns STOP.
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
        String lineIndent = text.subSequence(lineStart, CharArrayUtil.shiftForward(text, lineStart, " \t")).toString();
        String indent = lineIndent;
        int before = caret - 1;
        while (before >= lineStart && (text.charAt(before) == ' ' || text.charAt(before) == '\t')) before--;
        int opener = before >= lineStart ? "{([".indexOf(text.charAt(before)) : -1;
        // The new line takes the current line's indent, plus INDENT_SIZE after an opening bracket.
        // The platform's Enter handler asks the formatter to adjust the new line's indent instead.
        if (opener >= 0) indent += " ".repeat(indentSize);
        document.deleteString(caret, CharArrayUtil.shiftForward(text, caret, " \t"));
        // between a bracket pair the closing bracket moves to a line of its own
        boolean closerFollows = opener >= 0 && caret < text.length() && text.charAt(caret) == "})]".charAt(opener);
        document.insertString(caret, "\n" + indent + (closerFollows ? "\n" + lineIndent : ""));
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
    // The delegates' postProcessEnter is never called, unlike the platform's Enter handler, which
    // calls it after the line is split.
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
    // Only the plain line and block prefixes and suffix are used. The platform's comment action
    // lets a SelfManagingCommenter or a CommenterWithLineSuffix insert and remove its own marks.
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

  /** The declaration whose name is at the offset, else what the reference there resolves to. */
  private static PsiElement targetAt(PsiFile psiFile, int offset) {
    PsiElement element = declarationAt(psiFile, offset);
    PsiReference reference = element == null ? referenceAt(psiFile, offset) : null;
    return reference != null ? reference.resolve() : element;
  }

  /** access FILE OFFSET: how the usage or declaration at the offset reads or writes, by each registered read/write access detector. */
  private static void access(Project project, VirtualFile file, List<String> args, PrintStream out) {
    PsiFile psiFile = psiFile(project, file);
    int offset = Integer.parseInt(args.get(0));
    PsiReference reference = referenceAt(psiFile, offset);
    PsiNameIdentifierOwner declaration = declarationAt(psiFile, offset);
    // Every registered detector reports here. The platform picks only the first detector whose
    // isReadWriteAccessible accepts the element, through ReadWriteAccessDetector.findDetector.
    for (ReadWriteAccessDetector detector : ExtensionPointName.<ReadWriteAccessDetector>create("com.intellij.readWriteAccessDetector").getExtensionList()) {
      out.println(detector.getClass().getSimpleName() + ":");
      if (reference != null) {
        out.println("  usage '" + show(reference.getElement().getText()) + "': " + detector.getExpressionAccess(reference.getElement()));
        PsiElement target = reference.resolve();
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
    PsiElement element = targetAt(psiFile, offset);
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
      // When no provider answers, "(none)" is printed. The platform's ElementDescriptionUtil then
      // falls back to the location's default provider.
      out.println(location.getClass().getSimpleName() + ": " + (description != null ? description : "(none)"));
    }
  }

  /** definitions FILE OFFSET: the distinct definitions of the declaration at the offset elsewhere, such as the members that override it, by each registered definitions search. */
  private static void definitions(Project project, VirtualFile file, List<String> args, PrintStream out) throws Exception {
    PsiElement declaration = declarationAt(psiFile(project, file), Integer.parseInt(args.get(0)));
    if (declaration == null) {
      out.println("no declaration at " + args.get(0));
      return;
    }
    Set<PsiElement> shown = new java.util.HashSet<>();
    for (QueryExecutor<PsiElement, PsiElement> executor : ExtensionPointName.<QueryExecutor<PsiElement, PsiElement>>create("com.intellij.definitionsScopedSearch").getExtensionList()) {
      // The executors get the declaration itself. The platform's definitions search hands them a
      // DefinitionsScopedSearch.SearchParameters that holds the element and a search scope.
      executor.execute(declaration, found -> {
        if (shown.add(found)) out.println(describeElement(project, found));
        return true;
      });
    }
  }

  /** tree FILE: the syntax tree that the parser definition registered for the file's language builds, lazy parts opened, whitespace left out. */
  private static void tree(Project project, VirtualFile file, List<String> args, PrintStream out) {
    printTree(psiFile(project, file).getNode(), 0, out);
  }

  private static void printTree(com.intellij.lang.ASTNode node, int depth, PrintStream out) {
    printTree(node, depth, null, out);
  }

  /** With the nodes of an earlier tree given, a node not among them is marked new and its subtree left out. */
  private static void printTree(com.intellij.lang.ASTNode node, int depth, Set<com.intellij.lang.ASTNode> earlier, PrintStream out) {
    if (node.getPsi() instanceof PsiWhiteSpace) return;
    com.intellij.lang.ASTNode child = node.getFirstChildNode();
    String name = node.getPsi() instanceof PsiErrorElement error ? "ERROR: " + error.getErrorDescription() : node.getElementType().toString();
    TextRange range = node.getTextRange();
    boolean isNew = earlier != null && !earlier.contains(node);
    out.println("  ".repeat(depth) + name + " " + range.getStartOffset() + "-" + range.getEndOffset() +
                (child == null ? " '" + show(node.getText()) + "'" : "") + (isNew ? " new" : ""));
    if (isNew) return;
    for (; child != null; child = child.getTreeNext()) printTree(child, depth + 1, earlier, out);
  }

  /**
   * settings FILE OFFSET CLASS...: what the named settings classes of the plug-in read, for the element at the offset:
   * each public static method that takes only the element or the project and gives a plain value, and, for a class that
   * is an application service, each such getter (is, get, has, show) of the service.
   */
  private static void settings(Project project, VirtualFile file, List<String> args, PrintStream out) throws Exception {
    PsiElement element = psiFile(project, file).findElementAt(Integer.parseInt(args.get(0)));
    for (String className : args.subList(1, args.size())) {
      Class<?> settingsClass = Class.forName(className, true, Host.class.getClassLoader());
      Object service = ApplicationManager.getApplication().getService(settingsClass);
      Method[] methods = settingsClass.getMethods();
      Arrays.sort(methods, Comparator.comparing(Method::getName).thenComparing(Method::getParameterCount));
      for (Method method : methods) {
        boolean isStatic = Modifier.isStatic(method.getModifiers());
        Class<?> type = method.getReturnType();
        if (!(type.isPrimitive() || type.isEnum() || type == String.class) || type == void.class ||
            !isStatic && (service == null || !method.getName().matches("(is|get|has|show)[A-Z].*"))) {
          continue;
        }
        Object[] arguments = new Object[method.getParameterCount()];
        boolean applicable = true;
        for (int i = 0; i < arguments.length; i++) {
          Class<?> parameter = method.getParameterTypes()[i];
          if (parameter == Project.class) arguments[i] = project;
          else if (parameter.isInstance(element)) arguments[i] = element;
          else applicable = false;
        }
        if (applicable) out.println(settingsClass.getSimpleName() + "." + method.getName() + ": " + method.invoke(isStatic ? null : service, arguments));
      }
    }
  }

  private static void collectNodes(com.intellij.lang.ASTNode node, Set<com.intellij.lang.ASTNode> into) {
    into.add(node);
    for (com.intellij.lang.ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) collectNodes(child, into);
  }

  /**
   * reparse FILE OFFSET TEXT: inserts the text (\n for a line break) at the offset of the file's document, commits it,
   * and prints the tree with each node that the reparse made anew marked new; the other nodes were kept.
   */
  private static void reparse(Project project, VirtualFile file, List<String> args, PrintStream out) {
    PsiFile psiFile = psiFile(project, file);
    Document document = PsiDocumentManager.getInstance(project).getDocument(psiFile);
    if (document == null) throw new IllegalStateException("no document for " + file.getName());
    Set<com.intellij.lang.ASTNode> earlier = Collections.newSetFromMap(new IdentityHashMap<>());
    collectNodes(psiFile.getNode(), earlier);
    document.insertString(Integer.parseInt(args.get(0)), args.get(1).replace("\\n", "\n"));
    PsiDocumentManager.getInstance(project).commitDocument(document);
    printTree(psiFile.getNode(), 0, earlier, out);
  }

  /** errors FILE: the syntax errors of the file, each shown or filtered by the registered error and highlight filters. */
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

  /**
   * Reads the code style options of the project (of the languages loaded so far) from the properties file named by the first argument, if any,
   * and the options of the application's persistent services, `STATE.OPTION` with the name of the service's state.
   */
  @SuppressWarnings("unchecked")
  private static void readCodeStyle(Project project, List<String> args) throws IOException {
    if (args.isEmpty()) return;
    Properties properties = new Properties();
    try (Reader reader = Files.newBufferedReader(Path.of(args.get(0)))) {
      properties.load(reader);
    }
    // Code style settings here read a Properties object, unlike the platform's readExternal, which
    // reads an XML element.
    CodeStyle.getSettings(project).readExternal(properties);
    for (ServiceDeclaration service : ourApplicationServices) {
      State state = ExtensionsArea.loadClass(service.implementation(), Host.class.getClassLoader()).getAnnotation(State.class);
      if (state == null || properties.stringPropertyNames().stream().noneMatch(name -> name.startsWith(state.name() + "."))) continue;
      Class<?> serviceClass = ExtensionsArea.loadClass(service.serviceInterface(), Host.class.getClassLoader());
      PersistentStateComponent<Object> component = (PersistentStateComponent<Object>)ApplicationManager.getApplication().getService(serviceClass);
      Object bean = component.getState();
      OptionFields.read(bean, state.name() + ".", properties);
      component.loadState(bean);
    }
  }

  private static void printDocument(Project project, PsiFile psiFile, PrintStream out) {
    Document document = PsiDocumentManager.getInstance(project).getDocument(psiFile);
    out.print(document != null ? document.getText() : psiFile.getText());
  }

  /** format FILE [SETTINGS-FILE]: reformats the file through the registered formatter and post-format passes, with the code style of the settings file. */
  private static void format(Project project, VirtualFile file, List<String> args, PrintStream out) throws IOException {
    PsiFile psiFile = psiFile(project, file);
    readCodeStyle(project, args);
    CodeStyleManager.getInstance(project).reformatText(psiFile, 0, psiFile.getTextLength());
    printDocument(project, psiFile, out);
  }

  /** rearrange FILE [SETTINGS-FILE]: orders the members of the file through the registered rearranger, with the code style of the settings file. */
  private static void rearrange(Project project, VirtualFile file, List<String> args, PrintStream out) throws IOException {
    PsiFile psiFile = psiFile(project, file);
    readCodeStyle(project, args);
    ArrangementEngine.arrange(psiFile, List.of(psiFile.getTextRange()));
    printDocument(project, psiFile, out);
  }

  /**
   * codestyle LANGUAGE [SETTINGS-FILE] [--save]: opens the code style page of the language's registered provider over the
   * settings of the file and lists its options and previews; with --save the page applies its options instead, the settings are printed and
   * stored back, and the language's synchronizer hands its custom options to the settings in use (those that change are printed).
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
      out.println(configurable.getDisplayName());
      printPage(component, "  ", new String[1], out);
      if (GraphicsEnvironment.isHeadless()) return;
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
    for (CodeStyleSettingsCustomDataSynchronizer<?> synchronizer : CodeStyleSettingsCustomDataSynchronizer.EP_NAME.getExtensionList()) {
      if (!synchronizer.getLanguage().equals(provider.getLanguage())) continue;
      CodeStyleSettings inUse = CodeStyle.getDefaultSettings();
      Map<String, String> before = synchronizer.getCustomData(inUse);
      synchronizer.applyCustomData(inUse, synchronizer.getCustomData(settings));
      Map<String, String> changed = synchronizer.getCustomData(inUse);
      changed.entrySet().removeAll(before.entrySet());
      out.println("synchronized " + synchronizer.getLanguage().getID() + ": " + changed);
    }
  }

  /** The visible tabs, groups and controls of a page with their values, and each preview; label[0] is a label waiting for its control. */
  private static void printPage(Component component, String indent, String[] label, PrintStream out) {
    if (component instanceof JTabbedPane tabs) {
      for (int i = 0; i < tabs.getTabCount(); i++) {
        out.println(indent + "[" + tabs.getTitleAt(i) + "]");
        printPage(tabs.getComponentAt(i), indent + "  ", label, out);
      }
      return;
    }
    if (component instanceof JComponent view && view.getBorder() instanceof TitledBorder border) {
      out.println(indent + border.getTitle().replaceAll(":$", "") + ":");
      indent += "  ";
    }
    String value = null;
    if (component instanceof JCheckBox box) out.println(indent + "[" + (box.isSelected() ? "x" : " ") + "] " + box.getText());
    else if (component instanceof JLabel text && text.getText() != null && !text.getText().equals("?")) label[0] = text.getText();
    else if (component instanceof JComboBox<?> box) value = shownItem(box);
    else if (component instanceof JList<?> list) {
      for (int i = 0; i < list.getModel().getSize(); i++) out.println(indent + (i + 1) + ". " + list.getModel().getElementAt(i));
    }
    else if (component instanceof JSpinner spinner) value = String.valueOf(spinner.getValue());
    else if (component instanceof JTextArea preview && !preview.isEditable()) {
      if (!preview.getText().isEmpty()) out.println(indent + "preview:");
      for (String line : preview.getText().lines().toList()) out.println(indent + "| " + line);
    }
    else if (component instanceof JTextComponent field) value = field.getText();
    else if (component instanceof Container container) {
      for (Component child : container.getComponents()) {
        if (child.isVisible()) printPage(child, indent, label, out);
      }
    }
    if (value != null) {
      out.println(indent + (label[0] != null ? label[0].replaceAll(":$", "") + ": " : "") + value);
      label[0] = null;
    }
  }

  /** The text the combo box's renderer shows for its selected item. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private static String shownItem(JComboBox box) {
    Component shown = box.getRenderer().getListCellRendererComponent(new JList(), box.getSelectedItem(), -1, false, false);
    return shown instanceof JLabel label ? label.getText() : String.valueOf(box.getSelectedItem());
  }

  /**
   * jsx FILE OFFSET: for the JSX tag at the offset, what the first registered JSX implementation that applies to it gives (the
   * namespace info, the component with its props, what the tag resolves to), and what each segment of the tag's dotted namespace
   * resolves to. The implementation is a plug-in interface, called by its method names.
   */
  private static void jsx(Project project, VirtualFile file, List<String> args, PrintStream out) throws ReflectiveOperationException {
    PsiFile psiFile = psiFile(project, file);
    XmlTag tag = PsiTreeUtil.getParentOfType(psiFile.findElementAt(Integer.parseInt(args.get(0))), XmlTag.class, false);
    if (tag == null) {
      out.println("no JSX tag at " + args.get(0));
      return;
    }
    out.println("tag: " + describeTarget(tag, psiFile));
    Object implementation = null;
    for (Object candidate : ExtensionPointName.create("JavaScript.jsxImplementation").getExtensionList()) {
      if ((Boolean)call(candidate, "isApplicable", tag)) {
        implementation = candidate;
        break;
      }
    }
    if (implementation == null) throw new IllegalStateException("no JSX implementation applies to " + tag);
    out.println("implementation: " + implementation.getClass().getSimpleName());
    out.println("namespace info: " + call(implementation, "calcNamespaceInfo", tag));
    out.println("namespace import required: " + call(implementation, "isNamespaceImportRequired", tag));
    Object component = call(implementation, "resolveComponent", tag);
    out.println("component" + ((Boolean)call(component, "isWeakResolve") ? " (weak resolve)" : "") + ":");
    for (Object element : (Collection<?>)call(component, "getElements")) {
      out.println("  element: " + (element != null ? describeTarget((PsiElement)element, psiFile) : "null"));
    }
    for (Object prop : (Collection<?>)call(call(component, "getProps"), "getValues")) {
      Object type = call(prop, "getJsType");
      out.println("  prop " + call(prop, "getName") + ((Boolean)call(prop, "isOptional") ? "?" : "") + ": " + (type != null ? call(type, "getTypeText") : "?"));
    }
    for (ResolveResult result : (ResolveResult[])call(implementation, "resolveTagOrComponent", tag)) {
      out.println("tag or component: " + describeTarget(result.getElement(), psiFile));
    }
    for (PsiReference reference : tag.getReferences()) {
      TextRange range = reference.getRangeInElement().shiftRight(tag.getTextRange().getStartOffset());
      out.println("reference '" + reference.getCanonicalText() + "' " + range.getStartOffset() + "-" + range.getEndOffset() + ":");
      ResolveResult[] results = reference instanceof PsiPolyVariantReference poly ? poly.multiResolve(false) : new ResolveResult[0];
      if (results.length == 0) out.println("  unresolved");
      for (ResolveResult result : results) out.println("  resolves to " + describeTarget(result.getElement(), psiFile));
    }
  }

  /**
   * jsdoc FILE OFFSET: the doc comment at the offset as its PSI shows itself (with what its tags say), then each of its tags and
   * descriptions: the tag's definition, type and namepath, the type element the type parser made, the symbols of the registered
   * symbol scopes named like the tag, and the references of its parts with what they resolve to.
   */
  private static void jsdoc(Project project, VirtualFile file, List<String> args, PrintStream out) throws ReflectiveOperationException {
    PsiFile psiFile = psiFile(project, file);
    PsiElement comment = null;
    for (PsiElement e = psiFile.findElementAt(Integer.parseInt(args.get(0))); e != null && !(e instanceof PsiFile); e = e.getParent()) {
      if (e instanceof PsiComment) comment = e;
    }
    if (comment == null) {
      out.println("no comment at " + args.get(0));
      return;
    }
    out.println(comment);
    PolySymbolQueryScopeProviderRegistrar registrar = new PolySymbolQueryScopeProviderRegistrar();
    for (PolySymbolQueryScopeContributor contributor :
      ExtensionPointName.<PolySymbolQueryScopeContributor>create("com.intellij.polySymbols.queryScopeContributor").getExtensionList()) {
      contributor.registerProviders(registrar);
    }
    for (PsiElement part = comment.getFirstChild(); part != null; part = part.getNextSibling()) {
      if (part.getFirstChild() == null) continue;
      TextRange range = part.getTextRange();
      out.println(part.getNode().getElementType() + " " + range.getStartOffset() + "-" + range.getEndOffset() + " '" + show(part.getText()) + "'");
      if (part instanceof PsiExternalReferenceHost) {
        out.println("  definition " + call(part, "getTagDefinition") + ", type " + call(part, "getTypeText") + ", namepath " + call(part, "getNamepathText"));
        for (PsiElement value = part.getFirstChild(); value != null; value = value.getNextSibling()) {
          if (!"DOC_TAG_TYPE".equals(value.getNode().getElementType().toString())) continue;
          for (PsiElement type = value.getFirstChild(); type != null; type = type.getNextSibling()) {
            if (type.getFirstChild() != null) out.println("  parsed type " + type.getNode().getElementType() + " '" + show(type.getText()) + "'");
          }
        }
        String name = part.getFirstChild().getText().substring(1);
        for (PolySymbolScope scope : registrar.getScopes(part)) {
          for (PolySymbolQualifiedKind kind : PolySymbolQualifiedKind.all()) {
            for (PolySymbol symbol : scope.getSymbols(kind)) {
              if (!symbol.getName().equalsIgnoreCase(name)) continue;
              DocumentationTarget target = symbol.getDocumentationTarget(part);
              out.println("  symbol " + kind + " " + symbol.getName() + " " + symbol.getPriority() + ": " + (target != null ? target.computeDocumentation() : null));
            }
          }
        }
      }
      for (PsiElement element : SyntaxTraverser.psiTraverser(part)) {
        for (PsiReference reference : element.getReferences()) {
          TextRange at = reference.getAbsoluteRange();
          out.println("  " + element.getNode().getElementType() + " reference '" + reference.getCanonicalText() + "' " + at.getStartOffset() + "-" +
                      at.getEndOffset() + (reference.isSoft() ? " soft" : "") + ":");
          List<PsiElement> targets = new ArrayList<>();
          if (reference instanceof PsiPolyVariantReference poly) {
            for (ResolveResult result : poly.multiResolve(false)) targets.add(result.getElement());
          }
          else if (reference.resolve() != null) targets.add(reference.resolve());
          if (targets.isEmpty()) out.println("    unresolved");
          for (PsiElement target : targets) out.println("    resolves to " + describeTarget(target, psiFile));
        }
      }
    }
  }

  /** doc FILE OFFSET: the documentation text and addresses that the registered documentation providers give the declaration at the offset, or the target of the reference there. */
  private static void doc(Project project, VirtualFile file, List<String> args, PrintStream out) {
    PsiFile psiFile = psiFile(project, file);
    int offset = Integer.parseInt(args.get(0));
    PsiElement element = targetAt(psiFile, offset);
    if (element == null) {
      out.println("no element at " + offset);
      return;
    }
    out.println("element: " + describeTarget(element, psiFile));
    // Every registered provider is asked and each answer is printed, whatever language it is
    // registered for. The platform uses the providers of the element's language and shows only the
    // first documentation that is not null.
    for (DocumentationProvider provider : ExtensionPointName.<DocumentationProvider>create("com.intellij.lang.documentationProvider").getExtensionList()) {
      String text = provider.generateDoc(element, psiFile.findElementAt(offset));
      List<String> urls = provider.getUrlFor(element, psiFile.findElementAt(offset));
      if (text != null) out.print(text.endsWith("\n") ? text : text + "\n");
      if (urls != null) for (String url : urls) out.println("url: " + url);
    }
  }

  /** A public method of a plug-in object, called by name, for the plug-in's interfaces that this host does not declare. */
  private static Object call(Object target, String name, Object... args) throws ReflectiveOperationException {
    for (Method method : target.getClass().getMethods()) {
      if (method.getName().equals(name) && method.getParameterCount() == args.length) return method.invoke(target, args);
    }
    throw new NoSuchMethodException(target.getClass().getName() + "." + name);
  }

  /** The element's node type, its name (or first line), its range, and its file when that is not the given one. */
  private static String describeTarget(PsiElement element, PsiFile psiFile) {
    if (element == null) return "null";
    String name = element instanceof PsiNamedElement named ? named.getName() : null;
    String text = name != null ? name : element.getText().lines().findFirst().orElse("");
    TextRange range = element.getTextRange();
    PsiFile containing = element.getContainingFile();
    return (element.getNode() != null ? element.getNode().getElementType() : element.getClass().getSimpleName()) + " '" + show(text) + "' " +
           range.getStartOffset() + "-" + range.getEndOffset() + (containing != null && containing != psiFile ? " in " + containing.getName() : "");
  }

  /**
   * scriptcontent FILE: for each {@code <script type="...">} of an HTML file whose type is the id or a MIME type of a language with a
   * registered script content provider, the tokens of the provider's highlighting lexer over the script's content, and the tree that
   * the provider's element type parses from it (held by an empty file of the element type's language; offsets from the content's start).
   */
  private static void scriptContent(Project project, VirtualFile file, List<String> args, PrintStream out) {
    CharSequence text = LoadTextUtil.loadText(file);
    Matcher script = Pattern.compile("<script\\b([^>]*)>(.*?)</script\\s*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(text);
    while (script.find()) {
      Matcher typeAttribute = Pattern.compile("\\btype\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE).matcher(script.group(1));
      String type = typeAttribute.find() ? typeAttribute.group(1) : "";
      HtmlScriptContentProvider provider = null;
      for (ExtensionsArea.Registration registration : ExtensionsArea.getRegistrations("com.intellij.html.scriptContentProvider")) {
        Language language = Language.findLanguageByID(registration.getAttribute("language"));
        if (type.equalsIgnoreCase(registration.getAttribute("language")) || language != null && Arrays.asList(language.getMimeTypes()).contains(type)) {
          provider = (HtmlScriptContentProvider)registration.getInstance();
          break;
        }
      }
      out.println("script " + script.start(2) + "-" + script.end(2) + " type '" + type + "'" + (provider == null ? ": no script content provider" : ""));
      if (provider == null) continue;
      String content = script.group(2);
      IElementType elementType = provider.getScriptElementType();
      Lexer lexer = provider.getHighlightingLexer();
      if (lexer != null) {
        out.println("highlighting lexer:");
        for (lexer.start(content); lexer.getTokenType() != null; lexer.advance()) {
          out.println("  " + lexer.getTokenStart() + "-" + lexer.getTokenEnd() + " " + lexer.getTokenType() + " '" +
                      show(content.substring(lexer.getTokenStart(), lexer.getTokenEnd())) + "'");
        }
      }
      out.println("element type " + elementType + ":");
      if (elementType instanceof ILazyParseableElementTypeBase lazyType) {
        PsiFile holder = PsiFileFactory.getInstance(project).createFileFromText("script", elementType.getLanguage(), "");
        if (holder == null) throw new IllegalStateException("no parser for " + elementType.getLanguage());
        com.intellij.lang.ASTNode node = ASTFactory.lazy(lazyType, content);
        holder.getNode().addChild(node);
        printTree(node, 1, out);
      }
    }
  }

  /** config FILE [MODULE...]: the project configuration that each registered reporter finds for the file, and where it maps the module names. */
  private static void config(Project project, VirtualFile file, List<String> args, PrintStream out) {
    for (FileConfigurationReporter reporter : FileConfigurationReporter.EP_NAME.getExtensionList()) reporter.report(project, file, args, out);
  }

  /** The innermost expression, type node or declaration at the offset with its type, by the provider registered for its language. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private static String typeAt(PsiFile psiFile, int offset) {
    PsiElement leaf = psiFile.findElementAt(offset);
    if (leaf == null) return "nothing at " + offset;
    com.intellij.lang.ExpressionTypeProvider provider = com.intellij.lang.ExpressionTypeProvider.EP.forLanguage(leaf.getLanguage());
    if (provider == null) return "no type provider for " + leaf.getLanguage().getID();
    List<PsiElement> elements = provider.getExpressionsAt(leaf);
    if (elements.isEmpty()) return provider.getErrorHint();
    return "'" + show(elements.get(0).getText()) + "': " + provider.getInformationHint(elements.get(0));
  }

  /** typeof FILE OFFSET: the evaluated type of the expression or declaration at the offset. */
  private static void typeOf(Project project, VirtualFile file, List<String> args, PrintStream out) {
    out.println(typeAt(psiFile(project, file), Integer.parseInt(args.get(0))));
  }

  /** flow FILE OFFSET: the instructions of the control flow that a registered provider gives around the offset, then the type at the offset. */
  private static void flow(Project project, VirtualFile file, List<String> args, PrintStream out) {
    PsiFile psiFile = psiFile(project, file);
    int offset = Integer.parseInt(args.get(0));
    PsiElement leaf = psiFile.findElementAt(offset);
    com.intellij.codeInsight.controlflow.ControlFlow controlFlow = null;
    for (com.intellij.codeInsight.controlflow.ControlFlowProvider provider : com.intellij.codeInsight.controlflow.ControlFlowProvider.EP_NAME.getExtensionList()) {
      controlFlow = leaf != null ? provider.getControlFlow(leaf) : null;
      if (controlFlow != null) break;
    }
    if (controlFlow == null) {
      out.println("no control flow at " + offset);
      return;
    }
    for (com.intellij.codeInsight.controlflow.Instruction instruction : controlFlow.getInstructions()) {
      PsiElement element = instruction.getElement();
      String text = element != null ? show(element.getText()) : "";
      out.println(instruction + (element != null ? " '" + (text.length() > 40 ? text.substring(0, 40) + "..." : text) + "'" : ""));
    }
    out.println("type at " + offset + ": " + typeAt(psiFile, offset));
  }

  /** resolve FILE OFFSET: each reference at the offset, resolved (every variant of a poly-variant one), with each target's file, range and text. */
  private static void resolve(Project project, VirtualFile file, List<String> args, PrintStream out) {
    PsiFile psiFile = psiFile(project, file);
    int offset = Integer.parseInt(args.get(0));
    List<PsiReference> references = new ArrayList<>();
    for (PsiElement e = psiFile.findElementAt(offset); e != null && !(e instanceof PsiFile) && references.isEmpty(); e = e.getParent()) {
      for (PsiReference reference : e.getReferences()) {
        if (reference.getRangeInElement().shiftRight(e.getTextRange().getStartOffset()).containsOffset(offset)) references.add(reference);
      }
    }
    if (references.isEmpty()) out.println("no reference at " + offset);
    for (PsiReference reference : references) {
      TextRange range = reference.getRangeInElement().shiftRight(reference.getElement().getTextRange().getStartOffset());
      out.println("reference '" + show(range.substring(psiFile.getText())) + "' " + range.getStartOffset() + "-" + range.getEndOffset() +
                  " (" + reference.getClass().getSimpleName() + ")");
      List<com.intellij.psi.ResolveResult> results = new ArrayList<>();
      if (reference instanceof com.intellij.psi.PsiPolyVariantReference poly) results.addAll(Arrays.asList(poly.multiResolve(false)));
      else if (reference.resolve() != null) results.add(new com.intellij.psi.PsiElementResolveResult(reference.resolve()));
      if (results.isEmpty()) out.println("  unresolved");
      for (com.intellij.psi.ResolveResult result : results) {
        PsiElement target = result.getElement();
        out.println("  -> " + (target == null ? "null" : describeElement(project, target)) + (result.isValidResult() ? "" : " (not valid)"));
        // an imported binding leads on to what it imports, as go to declaration follows it
        try {
          if (target != null && call(target, "findReferencedElements") instanceof Collection<?> imported) {
            for (Object element : imported) out.println("     imports " + describeElement(project, (PsiElement)element));
          }
        }
        catch (ReflectiveOperationException e) {
          // the target imports nothing
        }
      }
    }
  }

  /** The element's file (relative to the project folder), range and first line of text. */
  private static String describeElement(Project project, PsiElement element) {
    PsiFile containing = element.getContainingFile();
    VirtualFile virtualFile = containing != null ? containing.getVirtualFile() : null;
    if (element instanceof com.intellij.psi.PsiFileSystemItem item && item.getVirtualFile() != null) virtualFile = item.getVirtualFile();
    String where = virtualFile == null ? "?" : project.getBasePath() != null && virtualFile.getPath().startsWith(project.getBasePath() + "/")
                                               ? virtualFile.getPath().substring(project.getBasePath().length() + 1) : virtualFile.getPath();
    if (element instanceof com.intellij.psi.PsiFileSystemItem) return where;
    TextRange range = element.getTextRange();
    String text = element.getText() == null ? "" : element.getText().lines().findFirst().orElse("");
    return where + " " + (range != null ? range.getStartOffset() + "-" + range.getEndOffset() : "?") + " " +
           element.getClass().getSimpleName() + " '" + (text.length() > 60 ? text.substring(0, 60) + "..." : text) + "'";
  }

  /**
   * index FILE: what the registered indexers put in the indexes for the file: each stub index with its keys and elements,
   * each file-based index with its keys and values, and the indexers whose input filter skipped the file.
   */
  private static void index(Project project, VirtualFile file, List<String> args, PrintStream out) {
    com.intellij.util.indexing.ProjectIndexes.FileData data = com.intellij.util.indexing.ProjectIndexes.getInstance(project).getFileData(file);
    if (data == null) {
      out.println("not indexed: " + file.getName());
      return;
    }
    for (String indexer : data.getSkippedBy()) out.println("skipped by " + indexer);
    for (Map.Entry<com.intellij.psi.stubs.StubIndexKey<?, ?>, Map<Object, List<PsiElement>>> index : data.getStubIndexes().entrySet()) {
      out.println(index.getKey().getName() + ":");
      for (Map.Entry<Object, List<PsiElement>> entry : index.getValue().entrySet()) {
        for (PsiElement element : entry.getValue()) out.println("  '" + entry.getKey() + "' -> " + describeElement(project, element) + presentation(element));
      }
    }
    for (Map.Entry<com.intellij.util.indexing.ID<?, ?>, Map<?, ?>> index : data.getAllValues().entrySet()) {
      out.println(index.getKey().getName() + ":");
      for (Map.Entry<?, ?> entry : index.getValue().entrySet()) out.println("  '" + entry.getKey() + "' -> " + entry.getValue());
    }
  }

  /** How lists (go to symbol, structure) show the element: its presentable text and location. */
  private static String presentation(PsiElement element) {
    com.intellij.navigation.ItemPresentation shown = element instanceof com.intellij.navigation.NavigationItem item ? item.getPresentation() : null;
    if (shown == null) return "";
    String location = shown.getLocationString();
    return " shown as " + shown.getPresentableText() + (location != null ? " (" + location + ")" : "");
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
