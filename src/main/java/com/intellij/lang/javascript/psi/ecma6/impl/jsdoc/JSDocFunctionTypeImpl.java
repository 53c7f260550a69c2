/*
 * Builds the JSType for a JSDoc function type such as `function(this:T, string): number`.
 * calculateType collects the parameter elements from the stub or the tree and sets the `this:` and
 * `new:` parameters apart. It turns the remaining parameters into parameter decorators and pairs
 * them with the return type. The result is a bare primitive function type when nothing is
 * declared, a record type with signatures when a `new:` parameter is present, and a plain function
 * type otherwise.
 */
package com.intellij.lang.javascript.psi.ecma6.impl.jsdoc;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.JSDocFunctionType;
import com.intellij.lang.javascript.psi.ecma6.JSDocFunctionTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.JSDocFunctionTypeStub;
import com.intellij.lang.javascript.psi.types.JSFunctionTypeImpl;
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveFunctionType;
import com.intellij.lang.javascript.psi.types.recordImpl.CallSignatureImpl;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.SmartList;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class JSDocFunctionTypeImpl extends JSStubElementImpl<JSDocFunctionTypeStub> implements JSDocFunctionType {

  public JSDocFunctionTypeImpl(ASTNode node) {
    super(node);
  }

  public JSDocFunctionTypeImpl(JSDocFunctionTypeStub stub, IElementType type) {
    super(stub, type);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Visitors of the JavaScript kind see this element as a TypeScript type; every other visitor
    // gets the generic element visit.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitTypeScriptType(this);
    }
    else {
      super.accept(visitor);
    }
  }

  @Override
  public @NotNull JSType calculateType() {
    // The single type element directly under this node is used as the return type; parameters are
    // separate parameter children.
    TypeScriptType returnTypeElement = TypeScriptPsiUtil.getStubOrPsiTypeElement(this);
    JSDocFunctionTypeParameter[] functionParameters = getFunctionParameters();
    final JSTypeSource source = JSTypeSourceFactory.createTypeSource(this, true);

    // With no parameters, no return type and no EMPTY_EXPRESSION child, the untyped primitive
    // function type is returned; an EMPTY_EXPRESSION child alone is enough to skip this shortcut
    // and build a full function type with zero parameters.
    if (functionParameters.length == 0 && returnTypeElement == null &&
        getStubOrPsiChild(JSElementTypes.EMPTY_EXPRESSION) == null) {
      return new JSPrimitiveFunctionType(source, JSTypeContext.INSTANCE);
    }

    List<JSParameterTypeDecorator> types = new SmartList<>();
    JSType thisType = null;
    JSType newType = null;
    // `this:` and `new:` parameters are not positional, so they are kept out of the parameter
    // list; if several appear, the last one that has a type wins, and a marker with no type is
    // dropped entirely.
    for (JSDocFunctionTypeParameter parameterType : functionParameters) {
      if (parameterType.isThis() || parameterType.isNew()) {
        TypeScriptType type = parameterType.getParameterType();
        if (type != null) {
          if (parameterType.isThis()) {
            thisType = type.calculateType();
          }
          else {
            newType = type.calculateType();
          }
        }
      }
      else {
        types.add(parameterType.getTypeDecorator());
      }
    }
    // The return type stays null when none is written, and is passed on as null.
    JSType returnType = returnTypeElement == null ? null : returnTypeElement.calculateType();

    if (newType != null) { // "new:" parameter: record type with a construct signature and, if there is a return type, a call signature
      SmartList<CallSignatureImpl> objects = new SmartList<>();
      // For `function(new:Foo, string): Bar` this yields a call signature (string) returning Bar,
      // followed by a construct signature (string) returning Foo; both share the same parameters
      // and this type.
      if (returnType != null) {
        objects.add(new CallSignatureImpl(false, new JSFunctionTypeImpl(source, types, returnType, thisType)));
      }
      objects.add(new CallSignatureImpl(true, new JSFunctionTypeImpl(source, types, newType, thisType)));
      return new JSRecordTypeImpl(source, objects);
    }

    // Without `new:`, the function type is built directly; the return type and this type may each
    // be null.
    return new JSFunctionTypeImpl(source, types, returnType, thisType);
  }

  @Override
  public JSDocFunctionTypeParameter @NotNull [] getFunctionParameters() {
    // Parameters are read from stub children when a stub is available, otherwise from the tree.
    JSDocFunctionTypeParameter[] parameters =
      getStubOrPsiChildren(TypeScriptElementTypes.JSDOC_FUNCTION_TYPE_PARAMETER, JSDocFunctionTypeParameter.ARRAY_FACTORY);
    return parameters;
  }
}
