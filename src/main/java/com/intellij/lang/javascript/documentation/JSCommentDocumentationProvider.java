/*
 * Turns source comments into documentation for the IDE. generateDoc collects a declaration's
 * comments through findComments, splits them into cleaned lines, trims blank lines at both ends
 * and feeds the lines one by one to a comment builder. getUrlFor finds the nearest package.json
 * above the file and builds a link to an external library page from the package's name and version
 * and the element's name. The two paths share no state.
 */
package com.intellij.lang.javascript.documentation;

import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonStringLiteral;
import com.intellij.lang.documentation.DocumentationProvider;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiWhiteSpace;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The documentation of a declaration from its comments: its doc comment, else the comments right before it, else
 * the comments that open its function's body (the Dojo style). A text whose first line opens a Dojo comment is
 * made by {@link DojoCommentBuilder}, any other by {@link PlainCommentBuilder}. A declaration in a package that
 * {@link JSExternalLibraryDocBundle} knows by the name and version in its package.json gets the library's page.
 */
public final class JSCommentDocumentationProvider implements DocumentationProvider {
  @Override
  public @Nullable String generateDoc(@NotNull PsiElement element, @Nullable PsiElement originalElement) {
    List<String> lines = new ArrayList<>();
    for (PsiComment comment : findComments(element)) {
      String text = comment.getText();
      // A line comment adds its text after the two slashes as one line; a block comment loses its
      // delimiters and leading asterisks and is split at every newline, and the -1 limit keeps
      // trailing empty pieces so blank lines survive until trimming.
      for (String line : text.startsWith("//") ? List.of(text.substring(2)) : List.of(JSDocumentationUtils.unwrapCommentDelimiters(text).split("\n", -1))) {
        // Only one leading space is dropped, the one that follows the slashes or asterisk, and
        // trailing spaces are stripped; deeper indentation stays, so "   code" becomes "  code".
        lines.add((line.startsWith(" ") ? line.substring(1) : line).stripTrailing());
      }
    }
    while (!lines.isEmpty() && lines.get(0).isBlank()) lines.remove(0);
    while (!lines.isEmpty() && lines.get(lines.size() - 1).isBlank()) lines.remove(lines.size() - 1);
    // Blank lines at both ends were removed above, so comments holding only whitespace produce no
    // documentation.
    if (lines.isEmpty()) return null;
    // The builder is chosen once from the first non-blank line and then receives every line, that
    // one included.
    Appendable builder = DojoCommentBuilder.isDojoCommentFirstLine(lines.get(0)) ? new DojoCommentBuilder() : new PlainCommentBuilder();
    try {
      for (String line : lines) builder.append(line);
    }
    catch (IOException e) {
      // Appendable.append declares IOException, so the exception is rethrown unchecked.
      throw new UncheckedIOException(e);
    }
    return builder.toString();
  }

  private static @NotNull List<PsiComment> findComments(@NotNull PsiElement element) {
    // an imported name is documented by the declaration it imports
    Collection<PsiElement> imported = TypeScriptPsiUtil.findImportedElements(element);
    // When an import resolves to several declarations, only the first one is documented.
    if (imported != null && !imported.isEmpty()) element = imported.iterator().next();
    PsiComment docComment = JSDocumentationUtils.findDocComment(element);
    if (docComment != null) return List.of(docComment);
    List<PsiComment> comments = new ArrayList<>();
    // Walks back from the anchor over comments and whitespace and stops at the first other
    // element; inserting at index 0 keeps the comments in source order.
    for (PsiElement prev = JSDocumentationUtils.getCommentAnchor(element).getPrevSibling(); prev instanceof PsiComment || prev instanceof PsiWhiteSpace; prev = prev.getPrevSibling()) {
      if (prev instanceof PsiComment comment) comments.add(0, comment);
    }
    if (!comments.isEmpty()) return comments;
    // For a variable or property initialized with a function, the function is its initializer; the
    // comments are then read from after the first child of the function's body.
    PsiElement function = element instanceof JSInitializerOwner owner ? owner.getInitializer() : element;
    PsiElement body = function instanceof JSFunction f ? f.getBlock() : null;
    PsiElement first = body != null ? body.getFirstChild() : null;
    for (PsiElement next = first != null ? first.getNextSibling() : null; next instanceof PsiComment || next instanceof PsiWhiteSpace;
         next = next.getNextSibling()) {
      if (next instanceof PsiComment comment) comments.add(comment);
    }
    return comments;
  }

  @Override
  public @Nullable List<String> getUrlFor(@NotNull PsiElement element, @Nullable PsiElement originalElement) {
    PsiFile file = element.getContainingFile();
    VirtualFile dir = file != null && file.getVirtualFile() != null ? file.getVirtualFile().getParent() : null;
    VirtualFile packageJson = null;
    // Walks up from the file's folder to the nearest package.json; a file without a virtual file
    // gets no link.
    for (; dir != null && packageJson == null; dir = dir.getParent()) packageJson = dir.findChild("package.json");
    PsiFile psi = packageJson != null ? file.getManager().findFile(packageJson) : null;
    // Only a package.json whose top-level value is an object is read.
    if (!(psi instanceof JsonFile json) || !(json.getTopLevelValue() instanceof JsonObject object)) return null;
    // The bundle key comes from the package's name and version, each null when missing or not a
    // string.
    String baseKey = JSExternalLibraryDocBundle.getBaseKey(stringValue(object, "name"), stringValue(object, "version"));
    // A qualified name is preferred, and a plain name is used only for other named elements.
    String name = element instanceof JSPsiElementBase base ? base.getQualifiedName() :
                  element instanceof PsiNamedElement named ? named.getName() : null;
    if (baseKey == null || name == null) return null;
    String url = JSExternalLibraryDocBundle.getElementUrl(baseKey, name);
    String baseUrl = JSExternalLibraryDocBundle.getBaseUrl(baseKey);
    // Without a page for the element itself, the link is the base URL plus the bundle's prefix
    // plus the element's name, lower-cased when the bundle asks for it.
    if (url == null && baseUrl != null) {
      url = baseUrl + JSExternalLibraryDocBundle.getPrefix(baseKey) + (JSExternalLibraryDocBundle.isLowerCase(baseKey) ? name.toLowerCase() : name);
    }
    return url != null ? List.of(url) : null;
  }

  private static @Nullable String stringValue(@NotNull JsonObject object, @NotNull String name) {
    JsonProperty property = object.findProperty(name);
    // A property whose value is not a string literal counts as missing.
    return property != null && property.getValue() instanceof JsonStringLiteral literal ? literal.getValue() : null;
  }
}
