/*
 * Represents the type of a dynamic `import(...)` call, keeping only the source text of its string
 * argument and resolving it lazily. Evaluation resolves that text against the source element to
 * module elements and maps each one to a type. A file becomes a module type; any other element is
 * typed through its export assignment when it has one, or else directly. Serialization stores only
 * the reference text.
 */
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.ecmascript6.psi.ES6ImportCall;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportCallImpl;
import com.intellij.lang.javascript.evaluation.JSCodeBasedTypeFactory;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptExportAssignment;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationResultElement;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTask;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTasks;
import com.intellij.lang.javascript.psi.types.JSModuleTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSerializer;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.openapi.util.text.Strings;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import java.text.CharacterIterator;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ES6ImportCallType extends JSEvaluableOnlyTypeBase implements JSEvaluableOnlyType {
  private final @NotNull String myReferenceText;

  public ES6ImportCallType(@NotNull ES6ImportCall element) {
    super(element);
    // A call without a string argument gets empty text, which evaluate treats as nothing to
    // resolve.
    myReferenceText = Strings.notNullize(ObjectUtils.doIfNotNull(element.getStringArgument(), PsiElement::getText));
  }

  private ES6ImportCallType(@NotNull String referenceText, @NotNull JSTypeSource typeSource) {
    super(typeSource);
    myReferenceText = referenceText;
  }

  public ES6ImportCallType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    myReferenceText = JSTypeSerializer.readString(inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    JSTypeSerializer.writeString(myReferenceText, outputStream);
  }

  @Override
  public @NotNull JSEvaluationTask evaluate(@NotNull JSEvaluateContext evaluateContext) {
    PsiElement sourceElement = getSourceElement();
    // With no source element or no reference text there is nothing to look up, so the result is
    // the empty task.
    if (sourceElement == null || myReferenceText.isEmpty()) {
      return JSEvaluationTasks.EMPTY;
    }
    Collection<PsiElement> modules = ES6ImportCallImpl.resolveReferencedElements(sourceElement, myReferenceText);
    // Builds one result task per resolved element. The tasks are then merged by fromSet, which
    // also receives whether this type comes from JavaScript.
    List<JSEvaluationTask> tasks = ContainerUtil.map(modules,
                                                     m -> JSEvaluationResultElement.fromType(
                                                       getTypeFromModuleReferenceResolveResult(evaluateContext, m, false),
                                                       evaluateContext));
    return JSEvaluationTasks.fromSet(tasks, isJavaScript());
  }

  /**
   * fromRequire only reaches JSModuleTypeImpl when the result is a file; import calls pass false.
   */
  static @NotNull JSType getTypeFromModuleReferenceResolveResult(@NotNull JSEvaluateContext evaluateContext,
                                                                 @NotNull PsiElement module,
                                                                 boolean fromRequire) {
    if (module instanceof JSFile) {
      return new JSModuleTypeImpl((JSFile)module, fromRequire);
    }
    PsiElement resolveResult = module;
    // When the module has an `export =` assignment, that assignment is typed instead of the module
    // element itself.
    TypeScriptExportAssignment exportAssignment = TypeScriptPsiUtil.findExportAssignment(module);
    if (exportAssignment != null) {
      resolveResult = exportAssignment;
    }
    return JSCodeBasedTypeFactory.getPsiBasedType(resolveResult, evaluateContext);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new ES6ImportCallType(myReferenceText, source);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    // Two import-call types are equivalent only when both the source element and the reference
    // text match.
    return Objects.equals(getSourceElement(), type.getSourceElement()) &&
           myReferenceText.equals(((ES6ImportCallType)type).myReferenceText);
  }

  @Override
  protected int hashCodeImpl() {
    // Hashes the same two values the equivalence check compares, keeping hashing consistent with
    // it.
    return Objects.hash(getSourceElement(), myReferenceText);
  }
}
