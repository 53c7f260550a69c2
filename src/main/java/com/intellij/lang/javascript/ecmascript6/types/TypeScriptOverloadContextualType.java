/*
 * Represents a contextual type that stays open while a call's overload is still unresolved,
 * keeping every candidate signature's type together with the call item and an index. It collapses
 * into a concrete type only when asked. Ordinary substitution returns the object unchanged.
 * substituteCompletely, or a direct call to asCompositeWithAppliedGenerics, evaluates each
 * candidate's generics against the call and joins the results into one optimized union. Equality
 * and hashing look only at the candidate list.
 */
package com.intellij.lang.javascript.ecmascript6.types;

import com.intellij.lang.javascript.psi.JSCallItem;
import com.intellij.lang.javascript.psi.JSExpectedTypeKind;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSTypeWithIncompleteSubstitution;
import com.intellij.lang.javascript.psi.types.JSCodeBasedType;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTypeBaseImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

public final class TypeScriptOverloadContextualType extends JSTypeBaseImpl implements JSCodeBasedType, JSTypeWithIncompleteSubstitution {
  /**
   * Off by default; when set, substituteCompletely logs an error, so tests can detect this type
   * being resolved on its own rather than through its call.
   */
  private static boolean ASSERT_ON_DETACHED_SUBSTITUTION = false;

  @TestOnly
  public static void setAssertOnDetachedSubstitution(@NotNull Disposable disposable) {
    // The flag is static and shared, so the reset registered on the disposable restores false for
    // later tests once that disposable is disposed.
    ASSERT_ON_DETACHED_SUBSTITUTION = true;
    Disposer.register(disposable, () -> ASSERT_ON_DETACHED_SUBSTITUTION = false);
  }

  @NotNull private final List<JSTypeWithSignature> myTypes;
  @Nullable private final JSCallItem myCallItem;
  /**
   * Passed unchanged, with the call item, to each candidate's evaluateGenerics.
   */
  private final int myIndex;

  public TypeScriptOverloadContextualType(@NotNull JSTypeSource source,
                                          @NotNull List<JSTypeWithSignature> types,
                                          int index,
                                          @Nullable JSCallItem methodExpression) {
    super(source);
    myTypes = types;
    myIndex = index;
    myCallItem = methodExpression;
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {

    // A candidate keeps its own object when the transform returns the identical type, so an
    // untouched list can be detected by identity below.
    List<JSTypeWithSignature> newTypes = ContainerUtil.map(getTypes(), el -> {
      JSType oldType = el.getType();
      JSType type = JSTypeUtils.transformTypeHierarchySafe(oldType, childTransform);
      if (oldType == type) return el;

      return new JSTypeWithSignature(type, el.getFunction());
    });

    // If no candidate changed, this same instance is returned and newSource is dropped.
    if (ContainerUtil.equalsIdentity(newTypes, getTypes())) {
      return this;
    }

    return new TypeScriptOverloadContextualType(newSource, newTypes, myIndex, myCallItem);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new TypeScriptOverloadContextualType(source, myTypes, myIndex, myCallItem);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, ProcessingContext context, boolean allowResolve) {
    TypeScriptOverloadContextualType rType = (TypeScriptOverloadContextualType)type;

    // Only the candidate lists are compared, element by element by identity; index and call item
    // are ignored, which matches hashCodeImpl, as that also hashes only the candidates.
    return ContainerUtil.equalsIdentity(rType.getTypes(), getTypes());
  }

  public @NotNull List<JSTypeWithSignature> getTypes() {
    return myTypes;
  }

  @Override
  protected int hashCodeImpl() {
    return JSTypeHashCodeUtil.getHashCode(getTypes());
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // The text is a debug label built from the hash code, not a readable type.
    builder.append("TypeScriptOverloadContextualType#" + hashCode());
  }

  public @Nullable JSCallItem getExpression() {
    return myCallItem;
  }

  public int getIndex() {
    return myIndex;
  }

  public @NotNull JSType asCompositeWithAppliedGenerics(JSExpectedTypeKind inferCallGenerics) {
    // Each candidate is resolved against the same call item and index, so candidates returning T
    // and string, with T inferred as number, give the list [number, string], which becomes their
    // union.
    List<JSType> possibleTypes = ContainerUtil
      .map(myTypes, typeWithSignature -> typeWithSignature.evaluateGenerics(myCallItem, myIndex, inferCallGenerics));
    JSType type = JSCompositeTypeFactory.optimizeTypeIfComposite(
      JSCompositeTypeFactory.createUnionType(JSTypeSourceFactory.copyTypeSource(getSource(), false), possibleTypes));

    return type;
  }

  @Override
  public @NotNull JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    // Returning this keeps the overload set intact through ordinary substitution; only
    // substituteCompletely resolves it.
    return this;
  }


  @Override
  public @NotNull JSType substituteCompletely() {
    if (ASSERT_ON_DETACHED_SUBSTITUTION) {
      Logger.getInstance(TypeScriptOverloadContextualType.class).error("Detached substitution for contextual type: " + getExpression());
    }
    // Resolution uses the EXPECTED kind for generic inference and yields the union of all
    // candidates.
    JSType type = asCompositeWithAppliedGenerics(JSExpectedTypeKind.EXPECTED);
    return type;
  }
}
