package com.intellij.lang.javascript.flow.flowconfig;

import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.file.FileSystems;
import java.nio.file.PathMatcher;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The patterns of a .flowconfig: [include] lines are paths with globs, relative to the config's directory; [ignore]
 * lines and the module options are OCaml regular expressions in which {@code <PROJECT_ROOT>} stands for that directory.
 */
final class FlowJSConfigUtil {
  static final String PROJECT_ROOT = "<PROJECT_ROOT>";

  private FlowJSConfigUtil() {
  }

  /**
   * Matches the paths that an include line names, and everything under them.
   */
  static @Nullable PathMatcher getRegularExpressionForGlobPattern(@NotNull Collection<String> patterns, @NotNull VirtualFile configDir) {
    List<PathMatcher> matchers = new ArrayList<>();
    for (String pattern : patterns) {
      String path = FileUtil.toSystemIndependentName(pattern);
      path = FileUtil.toCanonicalPath(FileUtil.isAbsolute(path) ? path : configDir.getPath() + "/" + path, '/');
      while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
      // A pattern the glob syntax rejects is skipped.
      try {
        matchers.add(FileSystems.getDefault().getPathMatcher("glob:" + path));
        // The second matcher covers everything below: "/p/src" matches both "/p/src" and
        // "/p/src/a/b.js".
        matchers.add(FileSystems.getDefault().getPathMatcher("glob:" + path + "/**"));
      }
      catch (IllegalArgumentException ignored) {
      }
    }
    // Null when no pattern was usable.
    return matchers.isEmpty() ? null : file -> matchers.stream().anyMatch(matcher -> matcher.matches(file));
  }

  /**
   * One Java regular expression that finds any of the OCaml ones.
   */
  static @NotNull String getRegularExpression(@NotNull Collection<String> patterns, @NotNull VirtualFile configDir) {
    List<String> regexes = new ArrayList<>();
    // The non-capturing group keeps each expression's own alternatives from joining with the next
    // one.
    for (String pattern : patterns) regexes.add("(?:" + toJavaRegex(pattern, configDir) + ")");
    return String.join("|", regexes);
  }

  /**
   * In OCaml expressions {@code \( \) \|} group and choose while {@code ( ) | { }} stand for themselves.
   */
  static @NotNull String toJavaRegex(@NotNull String ocamlRegex, @NotNull VirtualFile configDir) {
    StringBuilder result = new StringBuilder();
    // The -1 keeps empty parts, so "<PROJECT_ROOT>/lib/.*" splits into "" and "/lib/.*" and the
    // path is still inserted in front.
    String[] parts = ocamlRegex.split(Pattern.quote(PROJECT_ROOT), -1);
    for (int p = 0; p < parts.length; p++) {
      // The directory path is quoted so that its dots and other characters match literally.
      if (p > 0) result.append(Pattern.quote(configDir.getPath()));
      String part = parts[p];
      for (int i = 0; i < part.length(); i++) {
        char c = part.charAt(i);
        if (c == '\\' && i + 1 < part.length()) {
          char next = part.charAt(++i);
          // For example "\(a\|b\)" becomes "(a|b)", while "(x)" becomes "\(x\)".
          if ("()|".indexOf(next) >= 0) result.append(next);
          else result.append('\\').append(next);
        }
        else if ("()|{}".indexOf(c) >= 0) {
          result.append('\\').append(c);
        }
        else {
          result.append(c);
        }
      }
    }
    return result.toString();
  }
}
