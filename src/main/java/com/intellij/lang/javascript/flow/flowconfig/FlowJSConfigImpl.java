/*
 * Reads a .flowconfig file's [include], [ignore] and [options] sections from its editor document
 * when a config object is built. It then answers whether a file is included or ignored by turning
 * those lines into path matchers on first use. A section is found by scanning the trimmed
 * non-empty lines from its header up to the next header, dropping lines that start with '#'.
 * Include lines are treated as globs and ignore lines as regular expressions, both resolved
 * against the config's directory. Module names are resolved through a per-project cache of Flow
 * and JavaScript files, keyed by the name the options mapping reduces each file name to.
 */
package com.intellij.lang.javascript.flow.flowconfig;

import com.intellij.lang.javascript.FlowJSFileType;
import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.NullableLazyValue;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.DelegatingGlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.ProjectScope;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FlowJSConfigImpl extends UserDataHolderBase implements FlowJSConfig {

  /**
   * Every known section name; getTagOptions ends a section at a line naming any of these other
   * than the one being read.
   */
  @NotNull private static final Set<String> TAGS = ContainerUtil.newHashSet(IGNORE, INCLUDE, VERSION, OPTIONS, LIBS);

  private final boolean myIsProjectConfig;
  @NotNull private final VirtualFile myConfigDir;
  @NotNull private final VirtualFile myConfigFile;
  @NotNull private final Collection<String> myIncludedPatterns;
  @NotNull private final Collection<String> myIgnoredPatterns;
  @Nullable private final FlowModuleMapping myModuleMapping;

  /**
   * Needs read access. Returns null when the PSI file has no backing virtual file or that file has
   * no parent directory; otherwise a fresh config is built and its sections are parsed right away.
   */
  @Nullable
  public static FlowJSConfig getConfig(@NotNull final PsiFile psiFile, final boolean isProjectConfig) {
    ApplicationManager.getApplication().assertReadAccessAllowed();

    final VirtualFile configFile = psiFile.getVirtualFile();
    if (configFile == null) return null;
    final VirtualFile configDir = configFile.getParent();
    if (configDir == null) return null;

    return new FlowJSConfigImpl(configFile, configDir, isProjectConfig);
  }

  @NotNull
  private Collection<String> getIgnoredPatterns() {
    return getTagOptions(IGNORE);
  }

  @NotNull
  private Collection<String> getIncludedPatterns() {
    return getTagOptions(INCLUDE);
  }

  /**
   * Only a line whose first non-blank character is '#' counts, so text such as 'a # b' is kept.
   * The line must not be blank or charAt(0) throws, which removeEmptyLines ensures for its one
   * caller.
   */
  private static boolean isCommentLine(@NotNull String line) {

    boolean isComment = false;
    /*Удаление лишних пробелов*/
    String lineWithoutWhiteSpaces = line.trim();
    if (lineWithoutWhiteSpaces.charAt(0) == '#') {
      isComment = true;
    }
    return isComment;
  }

  @NotNull
  private static ArrayList<String> removeEmptyLines(final String @NotNull [] stringArray) {
    ArrayList<String> result = new ArrayList<>();
    for (String line : stringArray) {
      String newLine = line.trim();
      if (!newLine.isEmpty()) {
        result.add(newLine);
      }
    }
    return result;
  }

  /*Возвращает все нужные данные тэга,
  * например getTagOptions("include") вернет все данные(кроме коментов) между тэгом include и следующим тэгом*/
  @NotNull
  private Collection<String> getTagOptions(@NotNull final String requiredTag) {
    final Document configDocument = FileDocumentManager.getInstance().getDocument(myConfigFile);
    /*Ищем теги до которых обрываем пока не найдем нужный*/
    Collection<String> stopTags = new HashSet<>();
    stopTags.addAll(TAGS);
    stopTags.remove(requiredTag);
    Collection<String> collection = new ArrayList<>();
    if (configDocument == null) return collection;
    int lineNumber = configDocument.getLineCount();
    if (lineNumber <= 0) return collection;

    String text = configDocument.getText();
    boolean isStart = false;
    String[] textLines = text.split("\n");
    ArrayList<String> textWithoutEmptyLines = removeEmptyLines(textLines);

    String tagLine = "[" + requiredTag + "]";
    for (String line : textWithoutEmptyLines) {
      /*ищем нужный тэг*/
      if (isStart == false) {
        // contains rather than equals, so a header with other text on the same line also opens the
        // section; the header line itself is never collected.
        if (line.contains(tagLine)) {
          isStart = true;
        }
        continue;
      }
      /*проверка что не дошли до следующего тэга*/
      boolean isAnotherTag = line.startsWith("[") && line.endsWith("]") && !line.equals(tagLine);
      for (String tag : stopTags) {
        if (line.contains("[" + tag + "]")) {
          isAnotherTag = true;
          break;
        }
      }
      if (isAnotherTag) break;

      if (!isCommentLine(line)) {
        collection.add(line);
      }
    }
    return collection;
  }


  /**
   * Logs and returns null on a syntax error, so a bad ignore expression leaves the ignore matcher
   * null and isFileIgnored answering false.
   */
  @Nullable
  public static Pattern createPattern(@Nullable String pattern) {
    if (pattern == null) return null;
    try {
      return Pattern.compile(pattern);
    }
    catch (PatternSyntaxException e) {
      Logger.getInstance(FlowJSConfigImpl.class).warn("Bad pattern in .flowconfig: " + pattern);
      return null;
    }
  }

  /**
   * myConfigFile is assigned first because the three getTagOptions calls below read that file's
   * document; the pattern lists are snapshots taken here and are not re-read later.
   */
  private FlowJSConfigImpl(@NotNull final VirtualFile configFile, @NotNull final VirtualFile configDir, boolean isProjectConfig) {
    myConfigDir = configDir;
    myConfigFile = configFile;

    myIncludedPatterns = getIncludedPatterns();
    myIgnoredPatterns = getIgnoredPatterns();
    myIsProjectConfig = isProjectConfig;
    myModuleMapping = FlowModuleMapping.parse(configDir, getTagOptions(OPTIONS));
  }

  /**
   * Built on the first getValue and reused afterwards; include lines become one glob-based matcher
   * relative to the config directory, and an empty [include] section gives null.
   */
  private final NullableLazyValue<PathMatcher> myIncludedRegPattern = new NullableLazyValue<PathMatcher>() {
    @Override
    protected @Nullable PathMatcher compute() {
      if (myIncludedPatterns.isEmpty()) return null;
      return FlowJSConfigUtil.getRegularExpressionForGlobPattern(myIncludedPatterns, myConfigDir);
    }
  };


  /**
   * Ignore lines are joined into one regular expression relative to the config directory and
   * wrapped by convertToPathMatcher; an expression that fails to compile yields null.
   */
  private final NullableLazyValue<PathMatcher> myIgnoredRegPattern = new NullableLazyValue<PathMatcher>() {
    @Override
    protected @Nullable PathMatcher compute() {
      if (myIgnoredPatterns.isEmpty()) return null;
      /* компилируем паттерн и оборачиваем в PathMatcher*/
      String pattern = FlowJSConfigUtil.getRegularExpression(myIgnoredPatterns, myConfigDir);
      return convertToPathMatcher(createPattern(pattern));
    }
  };

  @Override
  public boolean isFileIncluded(@NotNull final VirtualFile file) {
    if (!file.isInLocalFileSystem()) return false;
    final String path = file.getCanonicalPath();
    PathMatcher pattern = myIncludedRegPattern.getValue();
    /*Если файл находится в поддиректории от папки где расположен файл .flowconfig
    * тогда это не проверяется*/
    return VfsUtilCore.isAncestor(getConfigDirectory(), file, false) ? true : (pattern != null && path != null) && patternMatches(path, pattern);
  }

  @Override
  public boolean isFileIgnored(@NotNull final VirtualFile file) {
    // Unlike isFileIncluded, a file outside the local file system is reported as ignored.
    if (!file.isInLocalFileSystem()) return true;
    final String path = file.getCanonicalPath();
    /*patter это регулярное выражение для исключаемых паттернов*/
    if (myIgnoredPatterns.isEmpty()) return false;
    final PathMatcher pattern = myIgnoredRegPattern.getValue();
    return (pattern == null || path == null) ? false : patternMatches(path, pattern);
  }

  /**
   * Paths.get throws for strings it cannot parse as a path, and the matcher may fail too; any such
   * failure counts as no match instead of propagating.
   */
  private static boolean patternMatches(@NotNull final String path, @NotNull final PathMatcher pattern) {
    try {
      return pattern.matches(Paths.get(path));
    }
    catch (Throwable t) {
      return false;
    }
  }

  /**
   * Cached on this config object, which is a user data holder, and dropped whenever the VFS
   * structure changes (files added, removed or renamed), so resolveModule does not rescan on every
   * call.
   */
  @NotNull
  private MultiMap<String, VirtualFile> getModuleCache(@NotNull Project project) {
    return CachedValuesManager.getManager(project).getCachedValue(
      this,
      () -> CachedValueProvider.Result.create(
        buildModuleCache(project), VirtualFileManager.VFS_STRUCTURE_MODIFICATIONS)
    );
  }

  @NotNull
  private MultiMap<String, VirtualFile> buildModuleCache(@NotNull Project project) {
    // Without a module mapping, or an acceptor from it, there is nothing to index, so the result
    // is empty.
    Condition<VirtualFile> acceptor = myModuleMapping == null ? null : myModuleMapping.getFileAcceptor();
    if (acceptor == null) return MultiMap.empty();
    // A project config searches project files and any other config searches library files; either
    // scope is narrowed to the files the mapping's acceptor takes.
    GlobalSearchScope scope = isProjectConfig() ? GlobalSearchScope.projectScope(project)
                                                : ProjectScope.getLibrariesScope(project);
    GlobalSearchScope resultScope = new DelegatingGlobalSearchScope(scope) {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        return super.contains(file) && acceptor.value(file);
      }
    };

    Collection<VirtualFile> files = new ArrayList<>(FlowJSConfigService.getService(project).getFiles(FlowJSFileType.INSTANCE, resultScope));
    files.addAll(FlowJSConfigService.getService(project).getFiles(JavaScriptFileType.INSTANCE, resultScope));

    if (files.isEmpty()) return MultiMap.empty();

    // Several files may reduce to the same name, so each key keeps all of them; if two files both
    // reduce to 'foo', resolving 'foo' returns both.
    MultiMap<String, VirtualFile> map = MultiMap.create();
    for (VirtualFile file : files) {
      String name = myModuleMapping.reduceName(file.getName());
      map.putValue(name, file);
    }

    return map;
  }

  /**
   * Uses find, so the expression may match anywhere in the path: 'build' matches '/p/build/a.js'
   * without anchors.
   */
  public static boolean checkPattern(@NotNull String path, @NotNull Pattern pattern) {
    /*Поиск совпадения*/
    Matcher m = pattern.matcher(path);
    return m.find();
  }

  @Nullable
  public static PathMatcher convertToPathMatcher(@Nullable Pattern pattern) {
    if (pattern == null) return null;
    // The path is converted to '/' separators first, so expressions written with forward slashes
    // also match Windows paths.
    return (path) -> checkPattern(FileUtil.toSystemIndependentName(path.toString()), pattern);
  }

  @Override
  public boolean isProjectConfig() {
    return myIsProjectConfig;
  }

  @Override
  public @Nullable FlowModuleMapping getMapping() {
    return myModuleMapping;
  }

  @Override
  public @NotNull Collection<VirtualFile> resolveModule(@NotNull Project project, @NotNull String unquotedName) {
    return getModuleCache(project).get(unquotedName);
  }

  @Override
  public @NotNull VirtualFile getConfigDirectory() {
    return myConfigDir;
  }

  @Override
  public @NotNull VirtualFile getConfigFile() {
    return myConfigFile;
  }
}
