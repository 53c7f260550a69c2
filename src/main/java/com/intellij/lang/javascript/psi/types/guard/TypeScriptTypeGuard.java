/*
 * Builds, for one narrowable reference, the chain of type operations that holds at its place, and
 * gives it to the caller to apply to the start type. getTypeOperation finds the nearest flow scope
 * and takes that scope's instruction list from a cache. It computes one outgoing operation per
 * instruction, or reuses the array already stored, and merges the chains of the target
 * instruction's predecessors. transfer picks the operation by instruction kind: conditions go to
 * narrowByCondition, writes to narrowByWrite, array mutations and calls build their own
 * operations. The per-scope cache is shared by guards of every reference in that scope and keyed
 * by reference, so the flow data must exist before any chain is computed.
 */
package com.intellij.lang.javascript.psi.types.guard;

import com.intellij.codeInsight.controlflow.ControlFlow;
import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSControlFlowScope;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSForInStatement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSPostfixExpression;
import com.intellij.lang.javascript.psi.JSPrefixExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSSwitchStatement;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSArrayModificationInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSBranchInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSCallInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSCaseBlockEndInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSCaseBlockInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSConditionInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSIndexedModificationInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSReadWriteInstruction;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.types.JSPsiBasedTypeOfType;
import com.intellij.lang.javascript.psi.types.guard.operations.JSDeclaredTypeOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JSEmptyOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JSMergeOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JSNarrowTypeByArrayMutationOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JSNarrowTypeByEqualityOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JSNarrowTypeByInstanceOfOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JSNarrowTypeByNeverReturnOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JSNarrowTypeByPrivateBrandCheckOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JSNarrowTypeBySwitchDiscriminantOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JSNarrowTypeBySwitchOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JSNarrowTypeByTruthinessOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JSNarrowTypeByTypePredicateOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JSNarrowTypeByTypeofOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JSTypeOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JavaScriptNarrowTypeByInKeywordOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.TypeScriptNarrowTypeByAssignmentOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.TypeScriptNarrowTypeByConstructorOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.TypeScriptNarrowTypeByDiscriminantEqualityOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.TypeScriptNarrowTypeByDiscriminantTruthinessOperation;
import com.intellij.lang.javascript.psi.util.JSDestructuringUtil;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiTreeUtil;
import it.unimi.dsi.fastutil.ints.IntArraySet;
import it.unimi.dsi.fastutil.ints.IntSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Turns the control flow before a reference into the chain of type operations that narrows the reference's type,
 * the way TypeScript does: conditions narrow their branches, assignments replace the type, switch clauses narrow
 * by their case values, joins merge the incoming chains.
 * <p>
 * The flow of the enclosing scope is walked in instruction order; a loop is walked twice, so the type coming
 * back from the end of the loop body reaches its start once. Chains are cached per scope and reference text.
 */
public class TypeScriptTypeGuard {
  /**
   * Matched exactly and case-sensitively; only isPushOrUnshiftName reads it.
   */
  private static final Set<String> PUSH_OR_UNSHIFT = Set.of("push", "unshift");

  /**
   * The reference whose type is narrowed.
   */
  protected final @NotNull PsiElement myElement;
  /**
   * Text key of the tracked reference, such as "this.a.b"; null when the element is not
   * narrowable, and then getTypeOperation gives no chain and narrowByWrite changes nothing.
   */
  private final @Nullable String myKey;

  public TypeScriptTypeGuard(@NotNull PsiElement element) {
    myElement = element;
    // Computed once here; it is used for write matching and the cache key, while
    // isMatchingReference derives the element's key again on each call.
    myKey = JSTypeGuardChecker.getReferenceKey(element);
  }

  /**
   * Whether the name is of an array method that adds elements, which makes an evolving array type grow.
   */
  public static boolean isPushOrUnshiftName(@Nullable String name) {
    // The null check is needed because a set made by Set.of throws on contains(null).
    return name != null && PUSH_OR_UNSHIFT.contains(name);
  }

  /**
   * Whether the configuration lets the variable get its type from its assignments ("auto type"): TypeScript does
   * so only with noImplicitAny, for a variable declared without type and either without initializer or with an
   * empty array.
   */
  public static boolean checkUseAutoTypeFromConfig(@NotNull PsiElement element,
                                                   @NotNull PsiElement resolveResult,
                                                   @Nullable TypeScriptConfig config) {
    // Without a config, or with noImplicitAny off, no variable gets an auto type.
    if (config == null || !config.noImplicitAny()) return false;
    // Only a plain name qualifies, so "this.x" or "a.b" never evolves its type.
    if (!(element instanceof JSReferenceExpression) || ((JSReferenceExpression)element).getQualifier() != null) return false;
    // Non-null for a variable without type annotation that is not a parameter and has either no
    // initializer or an empty array literal.
    return JSTypeGuardUtil.getAutoTypeStates(resolveResult) != null;
  }

  /**
   * The chain of operations that gives the reference its type at its place, or null when the place has no flow
   * to follow (not a narrowable reference, not in a flow scope, or the chain is being computed already).
   */
  public @Nullable JSTypeOperation getTypeOperation() {
    String key = myKey;
    if (key == null) return null;
    // The strict lookup skips the element itself and finds the nearest enclosing flow scope.
    JSControlFlowScope scope = PsiTreeUtil.getContextOfType(myElement, JSControlFlowScope.class, true);
    if (scope == null) return null;
    // The flow data depends on the scope's PSI, so it is rebuilt after an edit and shared by all
    // guards in that scope until then.
    FlowData flow = CachedValuesManager.getProjectPsiDependentCache(scope, TypeScriptTypeGuard::buildFlowData);
    // -1 when neither the element nor any ancestor below the scope has an instruction, which means
    // no flow to follow.
    int target = flow.findInstruction(myElement, scope);
    if (target < 0) return null;

    // The runtime class name keeps subclasses, whose factory methods build other operations, from
    // reusing the base class's arrays: e.g.
    // "com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeGuard:this.x".
    String cacheKey = getClass().getName() + ":" + key;
    JSTypeOperation[] operations = flow.myOperations.get(cacheKey);
    if (operations == null) {
      // A nested request for the same scope and key while this one runs gets null, and the caller
      // then sees no chain at all.
      operations = RecursionManager.doPreventingRecursion(Pair.create(scope, cacheKey), false, () -> computeOperations(flow));
      if (operations == null) return null;
      // Two threads may compute the same array; the first one stored is kept, while this call goes
      // on with the array it computed itself.
      flow.myOperations.putIfAbsent(cacheKey, operations);
    }
    // The target's chain is the merge of what flows into its instruction, so the type is the one
    // just before that instruction, and a write at the target itself is not yet applied.
    JSTypeOperation result = getIncomingOperation(flow, target, operations);
    // Nothing flowing in means the place is unreachable; callers then get the plain declared type
    // instead of an empty chain.
    return result == JSEmptyOperation.NO_OPERATION ? JSDeclaredTypeOperation.DECLARED_TYPE : result;
  }

  private static @NotNull FlowData buildFlowData(@NotNull JSControlFlowScope scope) {
    // The instructions come from the dialect's control-flow builder for the scope.
    ControlFlow controlFlow = JSDialectSpecificHandlersFactory.forElement(scope).getControlFlow(scope);
    return new FlowData(controlFlow.getInstructions());
  }

  private static final class FlowData {
    /**
     * Instructions in flow order; an index into this array is also the index into each operations
     * array.
     */
    private final Instruction @NotNull [] myInstructions;
    /**
     * Identity map from instruction to index, used to find predecessors' outgoing chains.
     */
    private final Map<Instruction, Integer> myIndices = new IdentityHashMap<>();
    /**
     * Maps each element to its earliest instruction, since putIfAbsent keeps the first index met.
     */
    private final Map<PsiElement, Integer> myElementIndices = new IdentityHashMap<>();
    /**
     * Outgoing chains per cache key, one slot per instruction; concurrent because guards for
     * different references of the scope fill it.
     */
    private final Map<String, JSTypeOperation[]> myOperations = new ConcurrentHashMap<>();

    private FlowData(Instruction @NotNull [] instructions) {
      myInstructions = instructions;
      for (int i = 0; i < instructions.length; i++) {
        myIndices.put(instructions[i], i);
        PsiElement element = instructions[i].getElement();
        if (element != null) myElementIndices.putIfAbsent(element, i);
      }
    }

    /**
     * The instruction of the element itself, or else of its nearest enclosing element inside the scope.
     */
    private int findInstruction(@NotNull PsiElement element, @NotNull PsiElement scope) {
      // An element without an instruction of its own takes the one of its nearest ancestor,
      // stopping before the scope.
      for (PsiElement current = element; current != null && current != scope; current = current.getParent()) {
        Integer index = myElementIndices.get(current);
        if (index != null) return index;
      }
      return -1;
    }
  }

  private JSTypeOperation @NotNull [] computeOperations(@NotNull FlowData flow) {
    Instruction[] instructions = flow.myInstructions;
    // Slots stay null until computed, and getIncomingOperation skips null predecessors, so in the
    // first pass a loop start only sees its forward edges.
    JSTypeOperation[] out = new JSTypeOperation[instructions.length];
    // The second pass lets the chains that come back along loop edges reach the loop starts.
    for (int pass = 0; pass < 2; pass++) {
      // E.g. in "let x; while (c) { x = 1; }" the loop head in pass one sees only the entry chain;
      // in pass two it also sees the back edge carrying the assignment.
      for (int i = 0; i < instructions.length; i++) {
        JSTypeOperation in = getIncomingOperation(flow, i, out);
        // Unreachable instructions keep NO_OPERATION without a transfer, so unreachable code never
        // turns reachable through a chain.
        out[i] = in == JSEmptyOperation.NO_OPERATION ? in : transfer(instructions[i], in);
      }
    }
    return out;
  }

  /**
   * The chain flowing into the instruction: the merge of the chains of its predecessors. The first instruction
   * starts with the declared type; one nothing flows into is unreachable.
   */
  private @NotNull JSTypeOperation getIncomingOperation(@NotNull FlowData flow, int index, JSTypeOperation @NotNull [] out) {
    Instruction instruction = flow.myInstructions[index];
    // The first instruction starts from the declared type whatever its predecessors are.
    if (index == 0) return JSDeclaredTypeOperation.DECLARED_TYPE;
    // The linked set drops equal chains from several predecessors and keeps predecessor order, so
    // the merge stays deterministic.
    LinkedHashSet<JSTypeOperation> incoming = new LinkedHashSet<>();
    for (Instruction pred : instruction.allPred()) {
      Integer predIndex = flow.myIndices.get(pred);
      // Predecessors that are not among this flow's instructions are ignored.
      if (predIndex == null) continue;
      JSTypeOperation predOperation = out[predIndex];
      // Null is a slot not computed yet, such as a back edge in the first pass; NO_OPERATION is an
      // unreachable predecessor; neither contributes.
      if (predOperation == null || predOperation == JSEmptyOperation.NO_OPERATION) continue;
      // A case block narrows what comes from its case test; what falls through from the clause before is kept.
      if (instruction instanceof JSCaseBlockInstruction && !(pred instanceof JSCaseBlockEndInstruction)) {
        predOperation = narrowBySwitchClause(predOperation, (JSCaseBlockInstruction)instruction);
      }
      incoming.add(predOperation);
    }
    // When no predecessor contributed the list is empty, and NO_OPERATION is passed as the
    // fallback.
    return JSMergeOperation.create(new ArrayList<>(incoming), JSEmptyOperation.NO_OPERATION);
  }

  private @NotNull JSTypeOperation transfer(@NotNull Instruction instruction, @NotNull JSTypeOperation in) {
    // Branch instructions only route flow and leave the chain as it is.
    if (instruction instanceof JSBranchInstruction) return in;
    // The condition instruction carries the value its branch assumes, e.g. false on the else path
    // of an if.
    if (instruction instanceof JSConditionInstruction) {
      PsiElement element = instruction.getElement();
      return element instanceof JSExpression
             ? narrowByCondition(in, (JSExpression)element, ((JSConditionInstruction)instruction).getValue())
             : in;
    }
    if (instruction instanceof JSReadWriteInstruction) {
      JSReadWriteInstruction readWrite = (JSReadWriteInstruction)instruction;
      // Reads never change the type; only writes go through narrowByWrite.
      return readWrite.isWrite() ? narrowByWrite(in, readWrite) : in;
    }
    if (instruction instanceof JSArrayModificationInstruction) {
      JSArrayModificationInstruction modification = (JSArrayModificationInstruction)instruction;
      // E.g. "arr.push(1)" makes an array-mutation step only when "arr" is the tracked reference.
      return isMatchingReference(myElement, modification.getArrayExpression())
             ? new JSNarrowTypeByArrayMutationOperation(in, modification.getCallExpression(), null, null)
             : in;
    }
    if (instruction instanceof JSIndexedModificationInstruction) {
      JSIndexedModificationInstruction modification = (JSIndexedModificationInstruction)instruction;
      // An indexed store such as "a[i] = v" narrows only when "a" is the tracked reference.
      if (!isMatchingReference(myElement, modification.getQualifier())) return in;
      JSAssignmentExpression assignment = modification.getAssignment();
      JSDefinitionExpression definition = assignment.getDefinitionExpression();
      JSExpression target = definition == null ? null : definition.getExpression();
      JSExpression indexExpression = target instanceof JSIndexedPropertyAccessExpression
                                     ? getIndexExpression((JSIndexedPropertyAccessExpression)target)
                                     : null;
      // The index is null when the target is not an indexed access; the call is null because the
      // mutation here is a store, not a call.
      return new JSNarrowTypeByArrayMutationOperation(in, null, indexExpression, assignment.getROperand());
    }
    if (instruction instanceof JSCallInstruction) {
      JSCallExpression call = ((JSCallInstruction)instruction).getCallExpression();
      // Only a call made as a statement on a named function can end the flow or assert, as in TypeScript.
      if (call.getParent() instanceof JSExpressionStatement && call.getMethodExpression() instanceof JSReferenceExpression) {
        return createReturnOperation(in, call);
      }
      return in;
    }
    // Instruction kinds not handled above leave the chain unchanged.
    return in;
  }

  /**
   * The expression between the brackets: the expression child that is not the qualifier.
   */
  private static @Nullable JSExpression getIndexExpression(@NotNull JSIndexedPropertyAccessExpression expression) {
    // The qualifier is remembered to tell it apart from the index among the children.
    JSExpression qualifier = expression.getQualifier();
    for (PsiElement child = expression.getFirstChild(); child != null; child = child.getNextSibling()) {
      // For "a[i]" the expression children are "a" and "i", the brackets being tokens, so "i" is
      // returned.
      if (child instanceof JSExpression && child != qualifier) return (JSExpression)child;
    }
    return null;
  }

  // ---------------------------------------------------------------- assignments

  private @NotNull JSTypeOperation narrowByWrite(@NotNull JSTypeOperation prev, @NotNull JSReadWriteInstruction instruction) {
    PsiElement element = instruction.getElement();
    // A write instruction without an element cannot be matched and changes nothing.
    if (element == null) return prev;
    String writtenKey = getWrittenKey(element);
    // A write target with no reference key, or an untracked element, leaves the chain unchanged.
    if (writtenKey == null || myKey == null) return prev;
    // Keys compare as text: tracking "a.b", a write to "a.b" replaces the type, a write to "a"
    // resets it to the declared type, and a write to "ab" or "a.bc" keeps it, since the prefix
    // test needs the dot.
    if (writtenKey.equals(myKey)) {
      // A parameter starts with its declared type, whatever its default value; so does a variable of a destructuring, with
      // the part of the destructured value that it takes (`...rest` the rest).
      if (element instanceof JSParameter || element instanceof JSVariable && JSDestructuringUtil.isDestructuring(element.getContext())) {
        return JSDeclaredTypeOperation.DECLARED_TYPE;
      }
      // True for "let x;" only; "let x = 1" carries its initializer as an assignment.
      boolean isDeclarationPlace = element instanceof JSVariable && JSTypeGuardUtil.getInitializerExpression(element) == null;
      JSFunction function = PsiTreeUtil.getParentOfType(element, JSFunction.class);
      // Whether the write sits directly in a constructor, as in "this.a = 1" inside one.
      boolean isInConstructor = function != null && function.isConstructor();
      // This caller always passes false for circular this-property assignments.
      return createNarrowTypeByAssigmentOperation(prev, element, instruction.getAccess(), isDeclarationPlace, false, isInConstructor);
    }
    // Assigning an object the reference is a property of forgets what was known about the property.
    if (myKey.startsWith(writtenKey + ".")) return JSDeclaredTypeOperation.DECLARED_TYPE;
    return prev;
  }

  private static @Nullable String getWrittenKey(@NotNull PsiElement element) {
    // A declared variable is keyed by its plain name.
    if (element instanceof JSVariable) return ((JSVariable)element).getName();
    if (element instanceof JSAssignmentExpression) {
      JSDefinitionExpression definition = ((JSAssignmentExpression)element).getDefinitionExpression();
      // An assignment is keyed by its left side, e.g. "this.a" for "this.a = v"; an assignment
      // without a definition has no key.
      return definition == null ? null : JSTypeGuardChecker.getReferenceKey(definition.getExpression());
    }
    if (element instanceof JSDefinitionExpression) return JSTypeGuardChecker.getReferenceKey(((JSDefinitionExpression)element).getExpression());
    // "++x" and "x--" write to their operand's key.
    if (element instanceof JSPrefixExpression) return JSTypeGuardChecker.getReferenceKey(((JSPrefixExpression)element).getExpression());
    if (element instanceof JSPostfixExpression) return JSTypeGuardChecker.getReferenceKey(((JSPostfixExpression)element).getExpression());
    if (element instanceof JSForInStatement) {
      JSForInStatement forIn = (JSForInStatement)element;
      // "for (let k in o)" writes k; a declaration with several variables gives no key and so no
      // narrowing.
      JSVarStatement declaration = forIn.getVarDeclaration();
      if (declaration != null) {
        JSVariable[] variables = declaration.getVariables();
        return variables.length == 1 ? variables[0].getName() : null;
      }
      // Without a declaration the loop target is an expression, e.g. "for (k in o)" or "for (a.b
      // in o)", possibly wrapped as a definition.
      PsiElement variableExpression = JSTypeGuardChecker.unparenthesize(forIn.getVariableExpression());
      if (variableExpression instanceof JSDefinitionExpression) {
        return JSTypeGuardChecker.getReferenceKey(((JSDefinitionExpression)variableExpression).getExpression());
      }
      return JSTypeGuardChecker.getReferenceKey(variableExpression);
    }
    // Any other written element is keyed as a reference, or gives null when it is none.
    return JSTypeGuardChecker.getReferenceKey(element);
  }

  protected @NotNull JSTypeOperation createNarrowTypeByAssigmentOperation(@NotNull JSTypeOperation prev,
                                                                          @NotNull PsiElement element,
                                                                          final @NotNull ReadWriteAccessDetector.Access access,
                                                                          final boolean isDeclarationPlace,
                                                                          final boolean hasCircularThisPropertyAssignments,
                                                                          boolean isInConstructor) {
    // Subclasses override this factory to build their own assignment step; the base builds the
    // TypeScript one.
    return new TypeScriptNarrowTypeByAssignmentOperation(prev, element, access, isDeclarationPlace, hasCircularThisPropertyAssignments,
                                                         isInConstructor);
  }

  // ---------------------------------------------------------------- conditions

  /**
   * The chain for the branch where the condition has the given value.
   */
  protected @NotNull JSTypeOperation narrowByCondition(@NotNull JSTypeOperation prev, @Nullable JSExpression condition, boolean assumeTrue) {
    // Parentheses never change the narrowing, so "((x))" acts as "x".
    PsiElement expression = JSTypeGuardChecker.unparenthesize(condition);
    if (expression instanceof JSPrefixExpression) {
      JSPrefixExpression prefix = (JSPrefixExpression)expression;
      // "!c" narrows as c with the assumption flipped, so "!!x" comes back to the original; other
      // prefix operators give no narrowing.
      return prefix.getOperationSign() == JSTokenTypes.EXCL ? narrowByCondition(prev, prefix.getExpression(), !assumeTrue) : prev;
    }
    if (expression instanceof JSReferenceExpression) {
      JSReferenceExpression reference = (JSReferenceExpression)expression;
      // E.g. "if (x)" when x is the tracked reference.
      if (isMatchingReference(myElement, reference)) return new JSNarrowTypeByTruthinessOperation(prev, assumeTrue);
      JSExpression qualifier = reference.getQualifier();
      // E.g. "if (x.kind)" while tracking x narrows x by truthiness of its property "kind".
      if (qualifier != null && isMatchingReference(myElement, qualifier)) {
        return createNarrowTypeByDiscriminantTruthinessOperation(prev, reference, assumeTrue);
      }
      return prev;
    }
    if (expression instanceof JSThisExpression) {
      // "if (this)" narrows only when "this" is the tracked reference.
      return isMatchingReference(myElement, expression) ? new JSNarrowTypeByTruthinessOperation(prev, assumeTrue) : prev;
    }
    // A condition such as "if (x = f())" leaves the chain unchanged here.
    if (expression instanceof JSAssignmentExpression) return prev;
    if (expression instanceof JSBinaryExpression) return narrowByBinaryExpression(prev, (JSBinaryExpression)expression, assumeTrue);
    if (expression instanceof JSCallExpression) {
      return createNarrowByCallExpressionOperation(prev, (JSCallExpression)expression, assumeTrue, false);
    }
    return prev;
  }

  private @NotNull JSTypeOperation narrowByBinaryExpression(@NotNull JSTypeOperation prev, @NotNull JSBinaryExpression expression, boolean assumeTrue) {
    IElementType sign = expression.getOperationSign();
    JSExpression left = expression.getLOperand();
    JSExpression right = expression.getROperand();
    // An incomplete binary expression, such as one with a missing operand, narrows nothing.
    if (sign == null || left == null || right == null) return prev;

    if (JSTokenTypes.EQUALITY_OPERATIONS.contains(sign)) {
      boolean isEquality = sign == JSTokenTypes.EQEQ || sign == JSTokenTypes.EQEQEQ;
      // E.g. "x !== null" on its false branch: isEquality false, assumeTrue false, so the equality
      // holds; "x == null" on its false branch gives false.
      boolean equalityHolds = isEquality == assumeTrue;
      JSTypeOperation result = narrowByEquality(prev, sign, left, right, equalityHolds);
      // Identity with prev means the left side matched nothing, so the sides are swapped: "null
      // === x" narrows x on the second try.
      return result != prev ? result : narrowByEquality(prev, sign, right, left, equalityHolds);
    }
    if (sign == JSTokenTypes.INSTANCEOF_KEYWORD) {
      // Only the left operand can be narrowed, e.g. "x instanceof C".
      return isMatchingReference(myElement, left) ? new JSNarrowTypeByInstanceOfOperation(prev, right, assumeTrue) : prev;
    }
    if (sign == JSTokenTypes.IN_KEYWORD && isMatchingReference(myElement, right)) {
      PsiElement property = JSTypeGuardChecker.unparenthesize(left);
      if (property instanceof JSLiteralExpression && ((JSLiteralExpression)property).isQuotedLiteral()) {
        String name = ((JSLiteralExpression)property).getStringValue();
        // E.g. "'p' in x"; a quoted literal whose string value is null gives no narrowing.
        return name == null ? prev : new JavaScriptNarrowTypeByInKeywordOperation(prev, property, name, assumeTrue);
      }
      if (property instanceof JSReferenceExpression && ((JSReferenceExpression)property).getQualifier() == null) {
        String name = ((JSReferenceExpression)property).getReferenceName();
        // E.g. "#p in x", a private brand check, named by an unqualified reference starting with
        // "#".
        if (name != null && name.startsWith("#")) {
          return new JSNarrowTypeByPrivateBrandCheckOperation(prev, (JSReferenceExpression)property, assumeTrue);
        }
      }
    }
    return prev;
  }

  /**
   * Narrowing by {@code target == value}, given whether the equality holds in the branch.
   */
  private @NotNull JSTypeOperation narrowByEquality(@NotNull JSTypeOperation prev,
                                                    @NotNull IElementType sign,
                                                    @NotNull JSExpression target,
                                                    @NotNull JSExpression value,
                                                    boolean equalityHolds) {
    PsiElement checked = JSTypeGuardChecker.unparenthesize(target);
    if (isMatchingReference(myElement, checked)) {
      // E.g. "x === v", where v is the other operand.
      return new JSNarrowTypeByEqualityOperation(prev, sign, value, equalityHolds);
    }
    if (checked instanceof JSPrefixExpression && ((JSPrefixExpression)checked).getOperationSign() == JSTokenTypes.TYPEOF_KEYWORD) {
      // E.g. "typeof x === 'string'"; a typeof of another expression narrows nothing.
      if (!isMatchingReference(myElement, ((JSPrefixExpression)checked).getExpression())) return prev;
      PsiElement typeName = JSTypeGuardChecker.unparenthesize(value);
      if (typeName instanceof JSLiteralExpression && ((JSLiteralExpression)typeName).isQuotedLiteral()) {
        String name = ((JSLiteralExpression)typeName).getStringValue();
        return name == null ? prev : new JSNarrowTypeByTypeofOperation(prev, name, equalityHolds);
      }
      // A typeof compared with a non-literal, such as a variable, gives no narrowing.
      return prev;
    }
    if (checked instanceof JSReferenceExpression) {
      JSReferenceExpression reference = (JSReferenceExpression)checked;
      JSExpression qualifier = reference.getQualifier();
      String name = reference.getReferenceName();
      // An unqualified or nameless reference that did not match above cannot be a property check
      // on the tracked reference.
      if (qualifier == null || name == null) return prev;
      if (isMatchingReference(myElement, qualifier)) {
        // E.g. "x.constructor === C" narrows x by its constructor, not as a discriminant.
        if ("constructor".equals(name)) return new TypeScriptNarrowTypeByConstructorOperation(prev, value, equalityHolds);
        // E.g. "x.kind === 'a'"; the last argument tells whether the access is part of an optional
        // chain.
        return createNarrowTypeByDiscriminatorEqualityOperation(prev, sign, value, name, equalityHolds,
                                                                JSPsiImplUtils.isElvisOrInOptChain(reference));
      }
      // A longer optional chain on the reference only tells that the reference itself is not nullish.
      if (JSPsiImplUtils.isElvisOrInOptChain(reference) && isChainRootedAtElement(qualifier)) {
        // E.g. tracking x, "x?.a.b === 1" is rooted at x; the special property name asks only that
        // x be non-nullish.
        return createNarrowTypeByDiscriminatorEqualityOperation(prev, sign, value, TypeScriptNarrowTypeByDiscriminantEqualityOperation.ELVIS_PROP,
                                                                equalityHolds, true);
      }
    }
    return prev;
  }

  /**
   * Called with the qualifier, it walks outward: for "x.a.b" it checks "x.a.b", then "x.a", then
   * "x".
   */
  private boolean isChainRootedAtElement(@Nullable JSExpression expression) {
    PsiElement current = JSTypeGuardChecker.unparenthesize(expression);
    while (current instanceof JSReferenceExpression) {
      if (isMatchingReference(myElement, current)) return true;
      current = JSTypeGuardChecker.unparenthesize(((JSReferenceExpression)current).getQualifier());
    }
    return false;
  }

  protected @NotNull TypeScriptNarrowTypeByDiscriminantEqualityOperation createNarrowTypeByDiscriminatorEqualityOperation(@NotNull JSTypeOperation prev,
                                                                                                                        IElementType sign,
                                                                                                                        JSExpression toCheck,
                                                                                                                        String propertyName,
                                                                                                                        boolean assumeTrue,
                                                                                                                        boolean expression) {
    // Subclasses may override this factory; the last argument is the optional-chain flag.
    return new TypeScriptNarrowTypeByDiscriminantEqualityOperation(prev, sign, toCheck, propertyName, assumeTrue, expression);
  }

  protected @NotNull JSTypeOperation createNarrowTypeByDiscriminantTruthinessOperation(@NotNull JSTypeOperation prevOp,
                                                                                      @NotNull JSReferenceExpression expression,
                                                                                      boolean assumeTrue) {
    // A nameless property leaves the chain unchanged; otherwise the optional-chain flag comes from
    // the reference.
    String name = expression.getReferenceName();
    return name == null ? prevOp : new TypeScriptNarrowTypeByDiscriminantTruthinessOperation(prevOp, name, assumeTrue,
                                                                                             JSPsiImplUtils.isElvisOrInOptChain(expression));
  }

  // ---------------------------------------------------------------- calls

  /**
   * Narrowing by a call of a type predicate ({@code isFoo(x)}) or, for an assertion, of an assertion function
   * ({@code assert(x !== null)}), on the arguments or the receiver that are the reference.
   */
  protected @NotNull JSTypeOperation createNarrowByCallExpressionOperation(@NotNull JSTypeOperation prevOp,
                                                                          @NotNull JSCallExpression expr,
                                                                          boolean assumeTrue,
                                                                          boolean isAssertion) {
    JSExpression methodExpression = expr.getMethodExpression();
    // A call without a callee expression cannot be a predicate call.
    if (methodExpression == null) return prevOp;
    // candidates holds argument positions that are the reference; matchedNonRefs holds positions
    // of asserted conditions that mention it; operations maps those positions to their chains.
    IntSet candidates = new IntArraySet();
    IntSet matchedNonRefs = new IntArraySet();
    Map<Integer, JSTypeOperation> operations = new HashMap<>();
    JSExpression[] arguments = expr.getArguments();
    for (int i = 0; i < arguments.length; i++) {
      JSExpression argument = arguments[i];
      if (isMatchingReference(myElement, argument)) {
        candidates.add(i);
      }
      else if (isAssertion && mentionsElement(argument)) {
        // An asserted condition narrows as if it were the condition of an if.
        matchedNonRefs.add(i);
        // E.g. for "assert(x !== null)" position 0 gets a chain built from START for "x !== null"
        // assumed true.
        operations.put(i, narrowByCondition(JSEmptyOperation.START, argument, true));
      }
    }
    PsiElement callee = JSTypeGuardChecker.unparenthesize(methodExpression);
    // E.g. "x.isFoo()" with x tracked makes the receiver a candidate under THIS_ARGUMENT.
    if (callee instanceof JSReferenceExpression && isMatchingReference(myElement, ((JSReferenceExpression)callee).getQualifier())) {
      candidates.add(JSNarrowTypeByTypePredicateOperation.THIS_ARGUMENT);
    }
    // A call that involves the reference neither as argument nor as receiver leaves the chain
    // unchanged.
    if (candidates.isEmpty() && matchedNonRefs.isEmpty()) return prevOp;
    // The call's type is passed as a lazy type with the call as its source.
    JSType expressionType = new JSPsiBasedTypeOfType(expr, false);
    return new JSNarrowTypeByTypePredicateOperation(prevOp, expressionType, candidates, matchedNonRefs, assumeTrue, operations, isAssertion);
  }

  private boolean mentionsElement(@NotNull PsiElement element) {
    // Searches all PSI descendants; tracking x, "x.a > 0" matches through the qualifier of "x.a".
    if (isMatchingReference(myElement, element)) return true;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (mentionsElement(child)) return true;
    }
    return false;
  }

  /**
   * The chain after a call made as a statement: an assertion function narrows, a function returning never ends
   * the flow.
   */
  protected @NotNull JSTypeOperation createReturnOperation(@NotNull JSTypeOperation prev, @NotNull JSCallExpression expr) {
    // The assertion step is built first and becomes the input of the never-return step, so the
    // assertion narrows before the flow may end.
    JSTypeOperation asserted = createNarrowByCallExpressionOperation(prev, expr, true, true);
    return new JSNarrowTypeByNeverReturnOperation(asserted, expr);
  }

  // ---------------------------------------------------------------- switch

  private @NotNull JSTypeOperation narrowBySwitchClause(@NotNull JSTypeOperation prev, @NotNull JSCaseBlockInstruction instruction) {
    PsiElement element = instruction.getElement();
    // The case instruction's element may be the switch itself or something inside it.
    JSSwitchStatement statement = element instanceof JSSwitchStatement
                                  ? (JSSwitchStatement)element
                                  : PsiTreeUtil.getParentOfType(element, JSSwitchStatement.class);
    if (statement == null) return prev;
    int index = instruction.getCaseIndex();
    // A case index beyond the clauses found narrows nothing.
    if (index >= statement.getCaseClauses().length) return prev;
    PsiElement switchExpression = JSTypeGuardChecker.unparenthesize(statement.getSwitchExpression());
    if (isMatchingReference(myElement, switchExpression)) {
      // E.g. "switch (x)"; start and end index are the same, so the step covers this one clause.
      return new JSNarrowTypeBySwitchDiscriminantOperation(prev, statement, index, index);
    }
    if (switchExpression instanceof JSReferenceExpression &&
        isMatchingReference(myElement, ((JSReferenceExpression)switchExpression).getQualifier())) {
      // E.g. "switch (x.kind)" narrows x by the clause value of its property.
      return new JSNarrowTypeBySwitchOperation(prev, statement, (JSReferenceExpression)switchExpression, index, index);
    }
    return prev;
  }

  // ---------------------------------------------------------------- references

  /**
   * Whether the candidate refers to the same variable or property chain as the element, by text: {@code a.b}
   * matches {@code (a).b}.
   */
  protected static boolean isMatchingReference(@NotNull PsiElement element, @Nullable PsiElement candidate) {
    // A null candidate never matches.
    if (candidate == null) return false;
    String key = JSTypeGuardChecker.getReferenceKey(candidate);
    // A candidate that is not narrowable has a null key and never matches; an element that is not
    // narrowable also matches nothing.
    return key != null && key.equals(JSTypeGuardChecker.getReferenceKey(element));
  }
}
