/*
 * Builds cached per-file data for TypeScript files by visiting the PSI tree. The file is marked as
 * an ES6 module when it contains an export assignment, an export default, an import with an
 * external module reference, or an exported variable, import or implicit module. Assignments are
 * not entered, and comments and the subtrees of variables and imports are skipped. Definition
 * files go to the generic visitFile instead of the superclass's JS file handling. The nested
 * visitor collects paths from leading reference comments and from external module imports.
 */
package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.index.JSFileCachedDataEvaluator;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSModuleStatusOwner;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptExportAssignment;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImplicitModule;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.stubs.impl.JSFileCachedData;
import com.intellij.lang.typescript.library.TypeScriptLibraries;
import com.intellij.lang.typescript.psi.TypeScriptExternalModuleReference;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.regex.Matcher;

import org.jetbrains.annotations.NotNull;

public final class TypeScriptFileCachedDataEvaluator extends JSFileCachedDataEvaluator {
  public TypeScriptFileCachedDataEvaluator(@NotNull JSFileCachedData outCachedData) {
    super(outCachedData);
  }

  /**
   * The empty body means assignment expressions are neither recorded nor descended into.
   */
  @Override
  public void visitJSAssignmentExpression(@NotNull JSAssignmentExpression node) {
    // never traverse outside of statements
  }

  @Override
  public void visitTypeScriptExportAssignment(@NotNull TypeScriptExportAssignment exportAssignment) {
    myCachedData.applyModuleStatus(JSModuleStatusOwner.ModuleStatus.ES6);
  }

  @Override
  public void visitJSVariable(@NotNull JSVariable node) {
    checkIfExportStatement(node);
    // A variable's initializer and other children are not visited once its export status is
    // checked.
    setSkipChildren();
  }

  @Override
  public void visitTypeScriptImportStatement(@NotNull TypeScriptImportStatement importStatement) {
    TypeScriptExternalModuleReference externalModuleReference = importStatement.getExternalModuleReference();
    if (externalModuleReference != null) {
      myCachedData.applyModuleStatus(JSModuleStatusOwner.ModuleStatus.ES6);
    }
    checkIfExportStatement(importStatement);
    setSkipChildren();
  }

  @Override
  public void visitTypeScriptImplicitModule(@NotNull TypeScriptImplicitModule module) {
    checkIfExportStatement(module);
    // Unlike variables and imports, an implicit module's children are still visited, so exports
    // nested inside it are found.
    visitElement(module);
  }

  @Override
  public void visitComment(@NotNull PsiComment comment) {
    setSkipChildren();
  }

  /**
   * Searches only the attribute list's direct child AST nodes for the export keyword token.
   */
  private void checkIfExportStatement(@NotNull JSAttributeListOwner node) {
    JSAttributeList attributeList = node.getAttributeList();
    if (attributeList != null && attributeList.getNode().findChildByType(JSTokenTypes.EXPORT_KEYWORD) != null) {
      myCachedData.applyModuleStatus(JSModuleStatusOwner.ModuleStatus.ES6);
    }
  }

  /**
   * Definition files bypass the superclass's visitJSFile handling and go straight to the generic
   * file visit.
   */
  @Override
  public void visitJSFile(@NotNull JSFile file) {
    if (TypeScriptUtil.isDefinitionFile(file)) {
      visitFile(file);
    }
    else {
      super.visitJSFile(file);
    }
  }

  @Override
  public void visitES6ExportDefaultAssignment(@NotNull ES6ExportDefaultAssignment node) {
    myCachedData.applyModuleStatus(JSModuleStatusOwner.ModuleStatus.ES6);
  }

  public static final class TypeScriptReferencePathsVisitor extends JSReferencedPathsVisitor {
    @Override
    public void visitComment(@NotNull PsiComment comment) {
      // Only end-of-line comments placed directly under the file are considered.
      if (comment.getTokenType() != JSTokenTypes.END_OF_LINE_COMMENT) return;
      if (!(comment.getParent() instanceof JSFile)) return;
      String text = comment.getText();
      Matcher matcher = TypeScriptPsiUtil.TYPESCRIPT_REFERENCE_PATH.matcher(text);
      if (matcher.matches()) {
        // The comment counts only if nothing but whitespace and other comments comes before it; a
        // reference comment after any statement is ignored.
        PsiElement prev =
          PsiTreeUtil.skipSiblingsBackward(comment, PsiWhiteSpace.class, PsiComment.class);
        if (prev instanceof PsiComment || prev == null) {
          // When group 1 is "lib", the path text is a library name and is wrapped as a library
          // file; otherwise it is added unchanged.
          boolean isLib = "lib".equals(matcher.group(1));
          String fileOrLib = TypeScriptPsiUtil.getPathText(matcher);
          addReferencedPath(!isLib
                            ? fileOrLib
                            : TypeScriptLibraries.wrapAsLibraryFile(fileOrLib));
        }
      }
    }

    @Override
    public void visitTypeScriptImportStatement(@NotNull TypeScriptImportStatement importStatement) {
      TypeScriptExternalModuleReference externalModuleReference = importStatement.getExternalModuleReference();
      if (externalModuleReference == null) return;
      ASTNode referenceNode = externalModuleReference.findReferenceNode();
      String qName = importStatement.getQualifiedName();
      // Both the reference node and the qualified name must exist; the quoted module text, e.g.
      // "./a", is added as ./a.
      if (referenceNode != null && qName != null) {
        addReferencedPath(StringUtil.unquoteString(referenceNode.getText()));
      }
    }
  }
}
