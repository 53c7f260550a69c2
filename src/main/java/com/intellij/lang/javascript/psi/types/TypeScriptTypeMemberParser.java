package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.ecmascript6.psi.ES6ComputedName;
import com.intellij.lang.javascript.psi.JSConstStatusOwner;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSOptionalOwner;
import com.intellij.lang.javascript.psi.JSParameterItem;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.JSComputedPropertyNameOwner;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeMember;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.types.recordImpl.ComputedPropertySignatureImpl;
import com.intellij.lang.javascript.psi.types.recordImpl.FunctionSignatureImpl;
import com.intellij.lang.javascript.psi.types.recordImpl.PropertySignatureImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.util.Function;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;


/**
 * Builds the members of record types from declarations: the members of object type literals and interfaces, which
 * are type members already, and the fields, methods and accessors of classes.
 */
public final class TypeScriptTypeMemberParser {
  private TypeScriptTypeMemberParser() {
  }

  /**
   * The transformation that applies the generic arguments to the types of the members of the object type, or null
   * when there are none to apply.
   */
  public static @Nullable Function<JSType, JSType> createApplier(@Nullable JSTypeSubstitutor typeSubstitutor,
                                                                 @Nullable TypeScriptObjectType type) {
    // Null tells callers to use members as they are, without copying them.
    if (typeSubstitutor == null || typeSubstitutor.isEmpty()) return null;
    return t -> JSTypeUtils.applyGenericArguments(t, typeSubstitutor);
  }

  /**
   * The member as the record type sees it, with the applier (if any) applied to its types.
   */
  public static @Nullable JSRecordType.TypeMember buildTypeMember(@NotNull TypeScriptTypeMember element,
                                                                 @Nullable Function<JSType, JSType> applier) {
    // An invalid element yields no member.
    if (!element.isValid()) return null;
    // Without an applier the type member itself is the record member.
    return applier == null ? element : element.copyTypeHierarchy(applier);
  }

  /**
   * The member for a declaration of a class (or of an interface or object type): fields and variables become
   * properties, methods become function members, getters and setters properties of their value type. Members
   * of the other side (static or instance) than asked, constructors and declarations without a name give null.
   */
  public static @Nullable JSRecordType.TypeMember buildTypeMemberFromElement(@Nullable JSClass clazz,
                                                                            @NotNull PsiElement element,
                                                                            boolean isStatic,
                                                                            @NotNull JSTypeSource source,
                                                                            @Nullable JSTypeSubstitutor typeSubstitutor) {
    if (element instanceof TypeScriptTypeMember) {
      // Static and instance members are kept apart: one call gives only one side.
      if (isStaticMember(element) != isStatic) return null;
      return buildTypeMember((TypeScriptTypeMember)element, createApplier(typeSubstitutor, null));
    }
    if (!(element instanceof JSFunction) && !(element instanceof JSVariable)) return null;
    if (isStaticMember(element) != isStatic) return null;
    // Constructors are never members of the record.
    if (element instanceof JSFunction && ((JSFunction)element).isConstructor()) return null;

    String name = ((PsiNamedElement)element).getName();
    JSType type = getMemberType(element);
    if (type != null && typeSubstitutor != null && !typeSubstitutor.isEmpty()) {
      type = JSTypeUtils.applyGenericArguments(type, typeSubstitutor);
    }
    boolean optional = element instanceof JSOptionalOwner && ((JSOptionalOwner)element).isOptional();
    // Readonly for const declarations, and for getters with no setter of the same name beside
    // them.
    boolean readonly = element instanceof JSConstStatusOwner && ((JSConstStatusOwner)element).isConst() ||
                       element instanceof JSFunction && ((JSFunction)element).getKind() == JSFunction.FunctionKind.GETTER &&
                       !hasSetter((JSFunction)element);

    ES6ComputedName computedName = element instanceof JSComputedPropertyNameOwner
                                   ? ((JSComputedPropertyNameOwner)element).getComputedPropertyName()
                                   : null;
    // A computed name that is not a plain property name is kept by its reference text; with no
    // reference either, the member is dropped.
    if (computedName != null && computedName.getExpressionAsPropertyName() == null) {
      String reference = computedName.getExpressionAsReferenceName();
      if (reference == null) return null;
      return new ComputedPropertySignatureImpl(reference, type, optional, readonly, JSRecordMemberSourceFactory.createSource(element));
    }
    if (name == null) return null;

    boolean privateName = name.startsWith("#");
    // Depth is set only for # names inside a known class, and is -1 otherwise.
    int privateNameDepth = privateName && clazz != null ? getClassDepth(clazz) : -1;
    // Only simple functions become function members; getters and setters become properties of
    // their value type.
    if (element instanceof JSFunction && ((JSFunction)element).getKind() == JSFunction.FunctionKind.SIMPLE) {
      return new FunctionSignatureImpl(name, privateName, privateNameDepth, readonly, type, optional,
                                       JSRecordMemberSourceFactory.createSource(element));
    }
    return new PropertySignatureImpl(name, privateName, privateNameDepth, readonly, type, optional, element);
  }

  private static boolean isStaticMember(@NotNull PsiElement element) {
    if (!(element instanceof JSAttributeListOwner)) return false;
    JSAttributeList attributeList = ((JSAttributeListOwner)element).getAttributeList();
    return attributeList != null && attributeList.hasModifier(JSAttributeList.ModifierType.STATIC);
  }

  /**
   * The type a member has: for a getter the type it returns, for a setter the type it takes, else the type of the
   * declaration.
   */
  private static @Nullable JSType getMemberType(@NotNull PsiElement element) {
    if (element instanceof JSFunction) {
      JSFunction function = (JSFunction)element;
      if (function.getKind() == JSFunction.FunctionKind.GETTER) return function.getReturnType();
      if (function.getKind() == JSFunction.FunctionKind.SETTER) {
        JSParameterItem[] parameters = function.getParameters();
        // A setter without parameters gives no type.
        return parameters.length > 0 ? parameters[0].getSimpleType() : null;
      }
      return function.getJSType();
    }
    return ((JSVariable)element).getJSType();
  }

  private static boolean hasSetter(@NotNull JSFunction getter) {
    String name = getter.getName();
    PsiElement parent = getter.getParent();
    if (name == null || parent == null) return false;
    // Only direct siblings under the same parent are searched.
    for (PsiElement sibling = parent.getFirstChild(); sibling != null; sibling = sibling.getNextSibling()) {
      if (sibling instanceof JSFunction && ((JSFunction)sibling).getKind() == JSFunction.FunctionKind.SETTER &&
          name.equals(((JSFunction)sibling).getName())) {
        return true;
      }
    }
    return false;
  }

  /**
   * How many classes enclose the class, so that private names of nested classes stay apart.
   */
  private static int getClassDepth(@NotNull JSClass clazz) {
    int depth = 0;
    // Counts every enclosing class up to the root; a top-level class has depth 0.
    for (PsiElement parent = clazz.getParent(); parent != null; parent = parent.getParent()) {
      if (parent instanceof JSClass) depth++;
    }
    return depth;
  }

  /**
   * The property name a computed member name of the type stands for: the value of a string or number literal, the
   * bracketed name of a unique symbol; null for other types.
   */
  public static @Nullable String getComputedPropNameFromType(@Nullable JSType type) {
    if (type instanceof JSUniqueSymbolTypeImpl) {
      // A unique symbol gives its qualified name in brackets, e.g. "[Sym.key]".
      return "[" + ((JSUniqueSymbolTypeImpl)type).getQualifiedName() + "]";
    }
    if (type instanceof JSStringLiteralTypeImpl) {
      // String literals are checked before the general case so their raw literal text is used.
      return ((JSStringLiteralTypeImpl)type).getLiteral();
    }
    if (type instanceof JSPrimitiveLiteralType<?>) {
      return ((JSPrimitiveLiteralType<?>)type).getValueAsString();
    }
    return null;
  }
}
