/*
 * Models a generic declaration applied to a fixed, unmodifiable list of argument types.
 * Serialization writes the declaration and then the arguments, and reading turns any null argument
 * into any. In TypeScript, substitution expands a declaration that resolves to a type alias by
 * applying the arguments to the alias body. Otherwise it substitutes the declaration and each
 * argument, returning this when no part changed. Assignability compares arguments pairwise when
 * both sides instantiate an equivalent declaration with equally many arguments, and compares
 * record forms in any other case.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.typescript.resolve.TypeScriptGenericTypesEvaluator;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A generic declaration applied to type arguments, such as {@code Map<string, number>}.
 */
public class JSGenericTypeImpl extends JSTypeBaseImpl {
  /**
   * The declaration part, which getGenericOwnerIdOrSelfId returns so all instantiations of one
   * declaration map to one value.
   */
  private final @NotNull JSType myType;
  /**
   * Unmodifiable and free of nulls, since every constructor fills it through List.copyOf.
   */
  private final @NotNull List<JSType> myArguments;

  public JSGenericTypeImpl(@NotNull JSTypeSource source, @NotNull JSType type, JSType @NotNull ... arguments) {
    this(source, type, Arrays.asList(arguments));
  }

  public JSGenericTypeImpl(@NotNull JSTypeSource source, @NotNull JSType type, @NotNull List<? extends JSType> arguments) {
    super(source);
    myType = type;
    // List.copyOf takes a snapshot that later changes to the caller's list cannot reach, and
    // throws NullPointerException on a null element.
    myArguments = List.copyOf(arguments);
  }

  public JSGenericTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    // Reads the declaration and then the argument list, the order serialize writes them in.
    myType = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
    List<JSType> arguments = new ArrayList<>();
    for (JSType argument : JSTypeSerializer.TYPES_SERIALIZER.read(source, inputStream)) {
      // A null read argument becomes any with the same source, since List.copyOf would reject it;
      // a read [string, null] becomes [string, any].
      arguments.add(argument != null ? argument : JSAnyType.get(source));
    }
    myArguments = List.copyOf(arguments);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.TYPE_SERIALIZER.write(myType, outputStream);
    JSTypeSerializer.TYPES_SERIALIZER.write(new ArrayList<>(myArguments), outputStream);
  }

  /**
   * The generic declaration the arguments are applied to.
   */
  public @NotNull JSType getType() {
    return myType;
  }

  public @NotNull List<JSType> getArguments() {
    return myArguments;
  }

  /**
   * The generic declaration of a generic type, or the type itself: types of one declaration share it.
   */
  public static @NotNull JSType getGenericOwnerIdOrSelfId(@NotNull JSType type) {
    // For Map<string, number> this gives Map; a type that is not a JSGenericTypeImpl is returned
    // unchanged.
    return type instanceof JSGenericTypeImpl ? ((JSGenericTypeImpl)type).getType() : type;
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    myType.buildTypeText(format, builder);
    // The SIMPLE format prints only the declaration, so Map<string, number> reads just Map.
    if (format == TypeTextFormat.SIMPLE) return;
    builder.append("<");
    // The flag puts ", " between arguments but not before the first, giving Map<string, number>.
    boolean first = true;
    for (JSType argument : myArguments) {
      if (!first) builder.append(", ");
      first = false;
      argument.buildTypeText(format, builder);
    }
    builder.append(">");
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSGenericTypeImpl(source, myType, myArguments);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    // The declaration and each argument are transformed; changed tracks whether any of them came
    // back as a different instance.
    JSType newType = myType.transformTypeHierarchy(childTransform);
    List<JSType> newArguments = new ArrayList<>(myArguments.size());
    boolean changed = newType != myType;
    for (JSType argument : myArguments) {
      JSType newArgument = argument.transformTypeHierarchy(childTransform);
      changed |= newArgument != argument;
      newArguments.add(newArgument);
    }
    // With nothing changed, only a different source justifies a copy.
    if (!changed) return newSource == getSource() ? this : copyWithNewSource(newSource);
    return new JSGenericTypeImpl(newSource, newType, newArguments);
  }

  @Override
  protected @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    // Alias expansion applies only in TypeScript and only when the declaration is resolvable and
    // resolves to a type alias declaration.
    TypeScriptTypeAlias alias = isTypeScript() && myType instanceof JSResolvableType
                                ? ((JSResolvableType)myType).resolveType().getDeclarationOfType(TypeScriptTypeAlias.class) : null;
    JSType aliased = alias != null ? alias.getParsedTypeDeclaration() : null;
    if (aliased != null) {
      // Binds the alias's type parameters to this type's arguments, and JSTypeImpl.expandAlias
      // receives this type, the alias body with those arguments applied, and the context.
      JSTypeSubstitutor arguments = TypeScriptGenericTypesEvaluator.getSubstitutorForTypeArguments(alias, myArguments);
      return JSTypeImpl.expandAlias(this, JSTypeUtils.applyGenericArguments(aliased, arguments), context);
    }
    JSType newType = context.substituteNested(myType);
    // A null from substituteNested means the part stays as it is.
    if (newType == null) newType = myType;
    List<JSType> newArguments = new ArrayList<>(myArguments.size());
    boolean changed = newType != myType;
    for (JSType argument : myArguments) {
      JSType newArgument = context.substituteNested(argument);
      if (newArgument == null) newArgument = argument;
      changed |= newArgument != argument;
      newArguments.add(newArgument);
    }
    // The source is kept, and an unchanged type returns this itself, so callers can tell by
    // identity that nothing was substituted.
    return changed ? new JSGenericTypeImpl(getSource(), newType, newArguments) : this;
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    JSGenericTypeImpl other = (JSGenericTypeImpl)type;
    // Both the declarations and the argument lists must be equivalent under the same context and
    // resolve flag.
    return myType.isEquivalentTo(other.myType, context, allowResolve) &&
           JSTypeCastUtil.areListsEquivalent(myArguments, other.myArguments, context, allowResolve);
  }

  @Override
  protected int hashCodeImpl() {
    return Objects.hash(myType, myArguments);
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    // Visits the declaration first, then each argument in list order.
    myType.accept(visitor);
    for (JSType argument : myArguments) {
      argument.accept(visitor);
    }
  }

  @Override
  protected boolean useCacheForRecordType() {
    // Opts in to caching the record form, which the fallback in isDirectlyAssignableTypeImpl uses.
    return true;
  }

  /**
   * Instantiations of one declaration compare their arguments; anything else is compared structurally.
   */
  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    JSTypeCastUtil.AssignableResult result = isDirectlyAssignableTypeCommon(elementType, processingContext);
    if (result.isStrict()) return result.isAssignable();
    // Declarations are compared with resolving allowed, and the argument counts must match before
    // the pairwise check.
    if (elementType instanceof JSGenericTypeImpl other &&
        myType.isEquivalentTo(other.myType, processingContext, true) &&
        myArguments.size() == other.myArguments.size()) {
      for (int i = 0; i < myArguments.size(); i++) {
        // Each argument of this type must accept the argument at the same index, so Array<number>
        // from Array<number> checks number against number; one failure rejects the whole type.
        if (!myArguments.get(i).isDirectlyAssignableType(other.myArguments.get(i), processingContext)) return false;
      }
      return true;
    }
    // A different declaration or a different argument count falls back to comparing this type's
    // record form with elementType.
    return asRecordType().isDirectlyAssignableType(elementType, processingContext);
  }
}
