/*
 * Turns a written type reference into a JSType for the type engine. getQualifiedTypeName reads the
 * name from the stub when one is loaded, and otherwise from the reference expression or a lone
 * keyword token. calculateType then checks whether an unqualified, argument-free name is a type
 * parameter of an enclosing declaration, mapped type or conditional type. Otherwise it builds a
 * named type through the overridable getSimpleType and wraps it in a generic type when type
 * arguments are present, each argument computed recursively.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptConditionalType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptGenericOrMappedTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInferType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptMappedType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptSingleType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentList;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptSingleTypeStub;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.typescript.TypeScriptGenericParameterImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A named type, possibly qualified and with type arguments: `Name`, `ns.Name<A, B>`.
 */
public class TypeScriptSingleTypeImpl extends JSStubElementImpl<TypeScriptSingleTypeStub> implements TypeScriptSingleType {
  public TypeScriptSingleTypeImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Builds the element from its stub, so getQualifiedTypeName can answer from the stub instead of
   * the syntax tree.
   */
  public TypeScriptSingleTypeImpl(@NotNull TypeScriptSingleTypeStub stub, @NotNull IElementType type) {
    super(stub, type);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // JS visitors get the type-specific callback; any other visitor sees a plain element.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitTypeScriptType(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  @Override
  public @Nullable JSReferenceExpression getReferenceExpression() {
    return findChildByClass(JSReferenceExpression.class);
  }

  @Override
  public @Nullable String getQualifiedTypeName() {
    // The stub is checked first so a stub-backed element answers without its syntax tree; the
    // green stub is null when none is attached.
    TypeScriptSingleTypeStub stub = getGreenStub();
    if (stub != null) return stub.getQualifiedTypeName();
    JSReferenceExpression reference = getReferenceExpression();
    // The whole reference text is taken, qualifier included: `ns.Name` gives "ns.Name". The type
    // argument list is a separate child of this element, so it is not part of that text.
    if (reference != null) return reference.getText();
    // a keyword type such as boolean is a single token
    ASTNode first = getNode().getFirstChildNode();
    // Only a leaf first child counts; a first child with children of its own gives null, which
    // calculateType turns into the any type.
    return first != null && first.getFirstChildNode() == null ? first.getText() : null;
  }

  @Override
  public @Nullable TypeScriptTypeArgumentList getTypeArgumentList() {
    return findChildByClass(TypeScriptTypeArgumentList.class);
  }

  @Override
  public JSTypeDeclaration @NotNull [] getTypeArguments() {
    TypeScriptTypeArgumentList list = getTypeArgumentList();
    // Without a type argument list the shared empty array is returned, so callers never get null.
    return list != null ? list.getTypeArguments() : JSTypeDeclaration.EMPTY_ARRAY;
  }

  /**
   * The type a name stands for, without its type arguments.
   */
  protected @NotNull JSType getSimpleType(@NotNull JSTypeSource source, @NotNull String typeName) {
    // Subclasses may override this to map names differently; calculateType still wraps the result
    // with any type arguments.
    return JSNamedTypeFactory.createType(typeName, source, JSTypeContext.INSTANCE);
  }

  /**
   * The type parameter of the name declared by a declaration, mapped type or `infer` of a conditional type around the
   * type, the nearest one first.
   */
  private @Nullable TypeScriptGenericOrMappedTypeParameter findTypeParameter(@NotNull String name) {
    // Each step asks for the next enclosing element of one of the three kinds, starting from this
    // type and then from the owner just checked. A name declared on an inner owner therefore wins
    // over the same name on an outer one.
    for (PsiElement owner = PsiTreeUtil.getContextOfType(this, TypeScriptTypeParameterListOwner.class, TypeScriptMappedType.class, TypeScriptConditionalType.class);
         owner != null;
         owner = PsiTreeUtil.getContextOfType(owner, TypeScriptTypeParameterListOwner.class, TypeScriptMappedType.class, TypeScriptConditionalType.class)) {
      if (owner instanceof TypeScriptMappedType mapped) {
        TypeScriptGenericOrMappedTypeParameter parameter = mapped.getTypeParameter(name);
        if (parameter != null) return parameter;
        // A mapped type without the name moves the search outward instead of falling into the
        // parameter-list check below.
        continue;
      }
      if (owner instanceof TypeScriptConditionalType) {
        // The whole conditional subtree is searched, but an infer only matches when its owner is
        // this conditional, so an infer of a nested conditional type is left to that inner owner.
        for (TypeScriptInferType infer : SyntaxTraverser.psiTraverser(owner).filter(TypeScriptInferType.class)) {
          if (name.equals(infer.getVariableName()) && infer.getOwner() == owner) return infer;
        }
        continue;
      }
      // Mapped and conditional types were handled above, so the only remaining kind here is a type
      // parameter list owner.
      for (TypeScriptTypeParameter parameter : ((TypeScriptTypeParameterListOwner)owner).getTypeParameters()) {
        if (name.equals(parameter.getName())) return parameter;
      }
    }
    return null;
  }

  @Override
  public @NotNull JSType calculateType() {
    JSTypeSource source = JSTypeSourceFactory.createTypeSource(this, true);
    String name = getQualifiedTypeName();
    if (name == null) return JSAnyType.get(source);
    JSTypeDeclaration[] arguments = getTypeArguments();
    // Only a bare name with no type arguments can be a type parameter; `ns.T` or `T<X>` go
    // straight to the named type.
    if (arguments.length == 0 && name.indexOf('.') < 0) {
      TypeScriptGenericOrMappedTypeParameter found = findTypeParameter(name);
      // A declared type parameter carries its `extends` constraint and its const flag into the
      // generic parameter type; a parameter without a constraint passes null.
      if (found instanceof TypeScriptTypeParameter parameter) {
        TypeScriptType constraint = parameter.getTypeConstraint();
        return new TypeScriptGenericParameterImpl(parameter.getGenericId(), source, constraint != null ? constraint.getJSType() : null,
                                                  parameter.isConst());
      }
      // Mapped type parameters and infer variables get a generic parameter type with no constraint
      // and a false const flag.
      if (found != null) return new TypeScriptGenericParameterImpl(found.getGenericId(), source, null, false);
    }
    JSType type = getSimpleType(source, name);
    if (arguments.length == 0) return type;
    // Example: `Map<string, T>` skips the parameter search, builds the named type Map, then
    // computes two argument types and returns Map with them. An argument whose type is null
    // becomes any, so the argument count still matches.
    List<JSType> argumentTypes = new ArrayList<>();
    for (JSTypeDeclaration argument : arguments) {
      JSType argumentType = argument.calculateType();
      argumentTypes.add(argumentType != null ? argumentType : JSAnyType.get(source));
    }
    return new JSGenericTypeImpl(source, type, argumentTypes);
  }
}
