/*
 * Turns the [options] lines of a .flowconfig into a Haste module mapping, which answers two
 * questions: whether a file takes part (getFileAcceptor) and what module name it gets
 * (reduceName). parse is the only way to build one. It fills the three lists once, and nothing
 * changes them afterwards.
 */
package com.intellij.lang.javascript.flow.flowconfig;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Haste module system of a .flowconfig ({@code module.system=haste}): a file that a path whitelist regex takes in
 * and no blacklist regex leaves out is a module named by its file name after the name reducers.
 */
public final class FlowModuleMapping {
  private static final String HASTE = "module.system.haste.";
  /**
   * Used only when the options name no reducer. These strings use \( \) groups and \1 back
   * references, which parse passes through toJavaRegex and toJavaReplacement. Read that way, the
   * first keeps the part after the last slash of a .js or .js.flow path, and the second drops that
   * extension.
   */
  private static final List<String> DEFAULT_REDUCERS = List.of("'^.*/\\([a-zA-Z0-9$_.-]+\\.js\\(\\.flow\\)?\\)$' -> '\\1'",
                                                               "'^\\(.*\\)\\.js\\(\\.flow\\)?$' -> '\\1'");
  /**
   * A reducer line has the form 'regex' -> 'replacement', and both groups are greedy. parse skips
   * any line that this pattern does not match as a whole.
   */
  private static final Pattern REDUCER = Pattern.compile("'(.*)'\\s*->\\s*'(.*)'");

  private final List<Pair<Pattern, String>> myReducers = new ArrayList<>();
  private final List<Pattern> myWhitelist = new ArrayList<>();
  private final List<Pattern> myBlacklist = new ArrayList<>();

  private FlowModuleMapping() {
  }

  /**
   * The mapping of the [options] lines, or null when they do not choose the Haste module system.
   */
  static @Nullable FlowModuleMapping parse(@NotNull VirtualFile configDir, @NotNull Collection<String> options) {
    FlowModuleMapping mapping = new FlowModuleMapping();
    boolean haste = false;
    List<String> reducers = new ArrayList<>();
    for (String option : options) {
      // Only the first '=' splits the line, so a value may itself contain '='. Lines without an
      // '=' are ignored.
      int eq = option.indexOf('=');
      if (eq < 0) continue;
      String key = option.substring(0, eq).trim();
      String value = option.substring(eq + 1).trim();
      // Each module.system line overwrites the flag, so the last one decides. name_reducers lines
      // accumulate in file order.
      if (key.equals("module.system")) haste = value.equals("haste");
      else if (key.equals(HASTE + "name_reducers")) reducers.add(value);
      else if (key.equals(HASTE + "paths.whitelist") || key.equals(HASTE + "paths.includes")) mapping.addPattern(mapping.myWhitelist, value, configDir);
      else if (key.equals(HASTE + "paths.blacklist") || key.equals(HASTE + "paths.excludes")) mapping.addPattern(mapping.myBlacklist, value, configDir);
    }
    // Whitelist and blacklist patterns are already compiled by this point. With any other module
    // system they are discarded along with the mapping.
    if (!haste) return null;
    // With no whitelist entry, the whitelist falls back to FlowJSConfigUtil.PROJECT_ROOT followed
    // by /.*.
    if (mapping.myWhitelist.isEmpty()) mapping.addPattern(mapping.myWhitelist, FlowJSConfigUtil.PROJECT_ROOT + "/.*", configDir);
    // Reducers from the options replace the defaults entirely; they are not added to them.
    for (String reducer : reducers.isEmpty() ? DEFAULT_REDUCERS : reducers) {
      Matcher m = REDUCER.matcher(reducer);
      // group(2) is read only when pattern is non-null, which needs matches() to have succeeded. A
      // regex that createPattern rejects drops the whole reducer without an error.
      Pattern pattern = m.matches() ? FlowJSConfigImpl.createPattern(FlowJSConfigUtil.toJavaRegex(m.group(1), configDir)) : null;
      if (pattern != null) mapping.myReducers.add(Pair.create(pattern, toJavaReplacement(m.group(2))));
    }
    return mapping;
  }

  private void addPattern(@NotNull List<Pattern> into, @NotNull String regex, @NotNull VirtualFile configDir) {
    Pattern pattern = FlowJSConfigImpl.createPattern(FlowJSConfigUtil.toJavaRegex(regex, configDir));
    if (pattern != null) into.add(pattern);
  }

  /**
   * "\1" of a replacement becomes "$1"; other characters stand for themselves.
   */
  private static @NotNull String toJavaReplacement(@NotNull String replacement) {
    // Example: \1.js becomes $1.js. A $ becomes \$, and a backslash not followed by a digit
    // becomes \\, so that Matcher.replaceFirst reads both literally.
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < replacement.length(); i++) {
      char c = replacement.charAt(i);
      if (c == '\\' && i + 1 < replacement.length() && Character.isDigit(replacement.charAt(i + 1))) result.append('$');
      else if (c == '$' || c == '\\') result.append('\\').append(c);
      else result.append(c);
    }
    return result.toString();
  }

  @Nullable Condition<VirtualFile> getFileAcceptor() {
    // Whitelist and blacklist patterns must match the file's whole path, since matchesAny uses
    // matches().
    return file -> matchesAny(myWhitelist, file.getPath()) && !matchesAny(myBlacklist, file.getPath());
  }

  private static boolean matchesAny(@NotNull List<Pattern> patterns, @NotNull String path) {
    for (Pattern pattern : patterns) {
      if (pattern.matcher(path).matches()) return true;
    }
    return false;
  }

  /**
   * The module name of a file: each reducer in turn rewrites the name when it matches.
   */
  @NotNull String reduceName(@NotNull String fileName) {
    String name = fileName;
    for (Pair<Pattern, String> reducer : myReducers) {
      Matcher m = reducer.first.matcher(name);
      // Each reducer works on the output of the previous one. find() searches anywhere in the
      // name, and replaceFirst rewrites only the first match. A reducer that finds nothing leaves
      // the name unchanged.
      if (m.find()) name = m.replaceFirst(reducer.second);
    }
    return name;
  }

  @Override
  public String toString() {
    return "haste: whitelist " + myWhitelist + ", blacklist " + myBlacklist + ", name reducers " + myReducers;
  }
}
