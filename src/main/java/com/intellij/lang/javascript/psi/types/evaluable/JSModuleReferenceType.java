/*
 * Models a module reference by its module name: the name is stored, written to the serialized form
 * after the base data, and read back by the stream constructor. The type is never used directly;
 * evaluation expands it into two alternatives, the result of applying `new` to the require-call
 * type for the name and a named type "module:<name>". Equality and hashing both use the module
 * name and the source element. As a namespace, its qualified name is the bare module name.
 */
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationResultElement;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTask;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTasks;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSerializer;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;
import java.util.Arrays;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Type that evaluates to module reference over result of `require(moduleName)` call.
 */
public final class JSModuleReferenceType extends JSEvaluableOnlyTypeBase implements JSEvaluableOnlyType, JSNamespace {
  @NotNull private final String myModuleName;

  public JSModuleReferenceType(@NotNull String moduleName, @NotNull JSTypeSource source) {
    super(source);
    myModuleName = moduleName;
  }

  /**
   * Reads only the module name from the stream, so it must be positioned exactly where serialize
   * wrote the name, after the base class data.
   */
  public JSModuleReferenceType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    myModuleName = JSTypeSerializer.readString(inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    // Written last, mirroring the stream constructor, which reads nothing but this string.
    JSTypeSerializer.writeString(myModuleName, outputStream);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    // Only the source changes; the module name carries over unchanged.
    return new JSModuleReferenceType(myModuleName, source);
  }

  @Override
  protected int hashCodeImpl() {
    // Uses the same two fields as the equivalence check, so equivalent types also hash equally.
    return Objects.hash(getSourceElement(), myModuleName);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    // The same module name referenced from two different source elements is not treated as
    // equivalent.
    return myModuleName.equals(((JSModuleReferenceType)type).myModuleName) && Objects.equals(getSourceElement(), type.getSourceElement());
  }

  @Override
  public @NotNull JSEvaluationTask evaluate(@NotNull JSEvaluateContext context) {
    // Wraps the require-call type for the module in a JSApplyNewType, both using this type's
    // source.
    JSType requireType = new JSApplyNewType(new JSRequireCallExpressionType(myModuleName, getSource()), getSource());
    JSType namedType = JSNamedTypeFactory.createType("module:" + myModuleName, getSource(), JSTypeContext.INSTANCE);
    // Both results are offered side by side with the same false flag; for module "fs" they are the
    // require-based type and the named type "module:fs".
    return JSEvaluationTasks.fromList(Arrays.asList(
      new JSEvaluationResultElement(requireType, false, context),
      new JSEvaluationResultElement(namedType, false, context)
    ));
  }

  @Override
  public @Nullable JSQualifiedName getQualifiedName() {
    // No qualifier is passed, so a module named "fs" yields the one-part qualified name "fs".
    return JSQualifiedNameImpl.create(myModuleName, null);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // For module "fs", SIMPLE and PRESENTABLE text is "module:fs"; every other format is left to
    // the base class.
    if (format == TypeTextFormat.SIMPLE || format == TypeTextFormat.PRESENTABLE) {
      builder.append("module").append(":").append(myModuleName);
    } else {
      super.buildTypeTextImpl(format, builder);
    }
  }
}
