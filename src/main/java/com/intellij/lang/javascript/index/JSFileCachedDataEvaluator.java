package com.intellij.lang.javascript.index;

import com.intellij.lang.ecmascript6.psi.ES6ExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSModuleStatusOwner;
import com.intellij.lang.javascript.psi.JSRecursiveWalkingElementVisitor;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.stubs.impl.JSFileCachedData;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Walks a file once to find what is cached for it: whether it is an ES module or a CommonJS module, and the
 * pragma comments ({@code @flow}, {@code @jsx}, ...) it carries.
 */
public class JSFileCachedDataEvaluator extends JSElementVisitor {
  protected final @NotNull JSFileCachedData myCachedData;
  /**
   * Consumed by the next visitElement and cleared before each child, so a skip asked for while
   * visiting one element never hides a sibling's subtree.
   */
  private boolean mySkipChildren;

  public JSFileCachedDataEvaluator(@NotNull JSFileCachedData outCachedData) {
    myCachedData = outCachedData;
  }

  /**
   * Keeps the children of the element being visited from being walked.
   */
  protected final void setSkipChildren() {
    mySkipChildren = true;
  }

  @Override
  public void visitElement(@NotNull PsiElement element) {
    // export function f() {} at top level marks an ES module because its attribute list's
    // grandparent is the file; the same modifier nested deeper does not count.
    if (element instanceof JSAttributeList list && list.hasModifier(JSAttributeList.ModifierType.EXPORT) &&
        element.getParent() != null && element.getParent().getParent() instanceof JSFile) {
      myCachedData.applyModuleStatus(JSModuleStatusOwner.ModuleStatus.ES6);
    }
    // The export check above still ran; only this element's children are skipped.
    if (mySkipChildren) {
      mySkipChildren = false;
      return;
    }
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      mySkipChildren = false;
      child.accept(this);
    }
    mySkipChildren = false;
  }

  /**
   * The extension decides first: {@code .mjs} files are ES modules, {@code .cjs} files CommonJS ones.
   */
  @Override
  public void visitJSFile(@NotNull JSFile file) {
    String extension = FileUtilRt.getExtension(file.getName());
    if ("mjs".equals(extension)) {
      myCachedData.applyModuleStatus(JSModuleStatusOwner.ModuleStatus.ES6);
    }
    else if ("cjs".equals(extension)) {
      myCachedData.applyModuleStatus(JSModuleStatusOwner.ModuleStatus.COMMONJS);
    }
    // Visits it as any other file, so the extension never ends the walk and the statements are
    // still examined.
    visitFile(file);
  }

  @Override
  public void visitComment(@NotNull PsiComment comment) {
    PsiFile file = comment.getContainingFile();
    // A comment with no containing file adds no flags.
    if (file != null) {
      JSPragmaFlags.INSTANCE.parseFlags(file, comment, myCachedData);
    }
    setSkipChildren();
  }

  @Override
  public void visitES6ImportDeclaration(@NotNull ES6ImportDeclaration node) {
    // Nothing inside the import is walked, since visitElement is never reached.
    myCachedData.applyModuleStatus(JSModuleStatusOwner.ModuleStatus.ES6);
    setSkipChildren();
  }

  @Override
  public void visitES6ExportDeclaration(@NotNull ES6ExportDeclaration node) {
    myCachedData.applyModuleStatus(JSModuleStatusOwner.ModuleStatus.ES6);
    visitElement(node);
  }

  @Override
  public void visitES6ExportDefaultAssignment(@NotNull ES6ExportDefaultAssignment node) {
    myCachedData.applyModuleStatus(JSModuleStatusOwner.ModuleStatus.ES6);
    // Walked into, so export default require("a") still reaches visitJSCallExpression.
    visitElement(node);
  }

  /**
   * Only the file's own statements make it a module: of a {@code declare module} or namespace only the export keyword counts, not
   * the imports and exports of its body.
   */
  @Override
  public void visitTypeScriptModule(@NotNull TypeScriptModule node) {
    JSAttributeList attributeList = node.getAttributeList();
    // Called directly, so the export check sees the module as parent and the file as grandparent:
    // export namespace N {} at top level marks an ES module.
    if (attributeList != null) visitElement(attributeList);
    setSkipChildren();
  }

  /**
   * {@code module.exports = ...} and {@code exports.x = ...} make a CommonJS module.
   */
  @Override
  public void visitJSAssignmentExpression(@NotNull JSAssignmentExpression node) {
    JSDefinitionExpression definition = node.getDefinitionExpression();
    // For module.exports.foo = f the definition holds module.exports.foo, which
    // isCommonJSExportsReference accepts.
    if (definition != null && isCommonJSExportsReference(definition.getExpression())) {
      myCachedData.applyModuleStatus(JSModuleStatusOwner.ModuleStatus.COMMONJS);
    }
    // The operands are walked too, so a require call on the right side is still seen.
    visitElement(node);
  }

  /**
   * A {@code require("...")} call suggests a CommonJS module.
   */
  @Override
  public void visitJSCallExpression(@NotNull JSCallExpression node) {
    JSExpression method = node.getMethodExpression();
    // A qualified call such as obj.require("a") gives no hint.
    if (method instanceof JSReferenceExpression &&
        ((JSReferenceExpression)method).getQualifier() == null &&
        "require".equals(((JSReferenceExpression)method).getReferenceName())) {
      JSExpression[] arguments = node.getArguments();
      // require(name) and require("a", "b") give no hint either.
      if (arguments.length == 1 && arguments[0] instanceof JSLiteralExpression && ((JSLiteralExpression)arguments[0]).isQuotedLiteral()) {
        myCachedData.applyModuleStatus(JSModuleStatusOwner.ModuleStatus.MAYBE_COMMONJS);
      }
    }
    visitElement(node);
  }

  /**
   * Climbs the qualifiers from the last name: module.exports.foo reaches module.exports, whose
   * qualifier is a bare module, and returns true; exports.x reaches a bare exports and returns
   * true; foo.exports.x ends at a bare foo and returns false; this.exports.x ends at this, which
   * is not a reference, and returns false.
   */
  private static boolean isCommonJSExportsReference(@Nullable JSExpression expression) {
    while (expression instanceof JSReferenceExpression) {
      JSReferenceExpression reference = (JSReferenceExpression)expression;
      JSExpression qualifier = reference.getQualifier();
      String name = reference.getReferenceName();
      if (qualifier == null) return "exports".equals(name);
      if ("exports".equals(name) && qualifier instanceof JSReferenceExpression &&
          ((JSReferenceExpression)qualifier).getQualifier() == null &&
          "module".equals(((JSReferenceExpression)qualifier).getReferenceName())) {
        return true;
      }
      expression = qualifier;
    }
    return false;
  }

  /**
   * Collects the paths a file refers to, such as the files of triple-slash reference directives.
   */
  public static class JSReferencedPathsVisitor extends JSRecursiveWalkingElementVisitor {
    private final List<String> myReferencedPaths = new ArrayList<>();

    protected void addReferencedPath(@NotNull String path) {
      myReferencedPaths.add(path);
    }

    public @NotNull List<String> getReferencedPaths() {
      // Returns a read-only view of the live list, so later additions show through it; insertion
      // order and duplicates are kept.
      return Collections.unmodifiableList(myReferencedPaths);
    }
  }
}
