package com.intellij.lang.javascript.frameworks.commonjs;

import com.intellij.lang.javascript.StubIndexSupport;
import com.intellij.lang.javascript.index.JSIndexKeys;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * CommonJS and AMD modules named by strings.
 */
public final class CommonJSUtil {
  private CommonJSUtil() {
  }

  /**
   * The form module names are compared in: separators made forward slashes, without a leading {@code ./} and
   * without the {@code .js} extension, so that {@code "./a/b.js"} and {@code "a/b"} are one module.
   */
  public static @NotNull String unifyModuleName(@NotNull String name) {
    // Only one leading "./" and one lower-case ".js" are removed. For example, " .\\a\\b.js "
    // becomes "a/b", while "a.JS" and "../a" keep their form.
    String result = name.trim().replace('\\', '/');
    if (result.startsWith("./")) result = result.substring(2);
    if (result.endsWith(".js")) result = result.substring(0, result.length() - 3);
    return result;
  }

  /**
   * The documentation comments that declare the module with {@code @module name}, in the resolve scope of the context.
   */
  public static @NotNull List<JSDocComment> resolveJSDocCommentsWithModuleTag(@NotNull PsiElement context, @NotNull String moduleName) {
    // The result is a new list that the caller may change.
    return new ArrayList<>(StubIndexSupport.getInstance().getElements(JSIndexKeys.JS_DOC_MODULES_INDEX_KEY, moduleName, context.getProject(),
                                                                       JSResolveUtil.getResolveScope(context), JSDocComment.class));
  }
}
