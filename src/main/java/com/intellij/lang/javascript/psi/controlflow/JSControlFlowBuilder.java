/*
 * Builds a control-flow graph for one JavaScript or TypeScript scope by walking its syntax tree as
 * a recursive visitor and feeding instructions and edges into a single ControlFlowBuilder. Visit
 * methods append instructions for reads, writes, calls, conditions, branches, loop junctions and
 * exit points, chaining each from the builder's prevInstruction and leaving open ends as pending
 * edges that later instructions or the final completion pick up. Three structures are shared
 * during the walk: a stack of true/false targets for short-circuit and negated conditions, a stack
 * of try parts that throw, return, break and continue are routed through, and a map of
 * break/continue targets keyed by the statement being left. Each construct pushes its targets on
 * entry and removes them on exit, and doBuild asserts that all three are empty once the walk is
 * done.
 */
package com.intellij.lang.javascript.psi.controlflow;

import com.intellij.codeInsight.controlflow.ControlFlow;
import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.codeInsight.controlflow.TransparentInstruction;
import com.intellij.codeInsight.controlflow.impl.DetachedInstructionImpl;
import com.intellij.codeInsight.controlflow.impl.InstructionImpl;
import com.intellij.codeInsight.controlflow.impl.TransparentInstructionImpl;
import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.lang.actionscript.psi.impl.ActionScriptVariableImpl;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSBreakStatement;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSCaseClause;
import com.intellij.lang.javascript.psi.JSCatchBlock;
import com.intellij.lang.javascript.psi.JSConditionOwner;
import com.intellij.lang.javascript.psi.JSConditionalExpression;
import com.intellij.lang.javascript.psi.JSContinueStatement;
import com.intellij.lang.javascript.psi.JSControlFlowScope;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSDoWhileStatement;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSForInStatement;
import com.intellij.lang.javascript.psi.JSForStatement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSFunctionProperty;
import com.intellij.lang.javascript.psi.JSIfStatement;
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression;
import com.intellij.lang.javascript.psi.JSLabeledStatement;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSLocalVariable;
import com.intellij.lang.javascript.psi.JSLoopStatement;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.JSPostfixExpression;
import com.intellij.lang.javascript.psi.JSPrefixExpression;
import com.intellij.lang.javascript.psi.JSRecursiveElementVisitor;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSReturnStatement;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSSwitchStatement;
import com.intellij.lang.javascript.psi.JSThenableElement;
import com.intellij.lang.javascript.psi.JSThrowExpression;
import com.intellij.lang.javascript.psi.JSThrowStatement;
import com.intellij.lang.javascript.psi.JSTryStatement;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.JSWhileStatement;
import com.intellij.lang.javascript.psi.JSYieldExpression;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSArrayModificationInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSBranchInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSCallInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSCaseBlockEndInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSCaseBlockInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSCatchEntryInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSCloseInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSConditionInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSEntryPointInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSFinallyEndInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSFinallyEntryInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSIndexedModificationInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSLoopJunctionInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSReadWriteInstruction;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.impl.JSXXmlLiteralExpressionImpl;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardChecker;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeGuard;
import com.intellij.lang.javascript.psi.util.ExpressionUtil;
import com.intellij.lang.javascript.psi.util.JSDestructuringUtil;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.Stack;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

public class JSControlFlowBuilder extends JSRecursiveElementVisitor {
  /**
   * Receives every instruction and edge. Its prevInstruction is the instruction the next added
   * node is chained from; after flowAbrupted it is null, meaning the current point is unreachable,
   * which the switch handling reads to detect whether a case block can fall through.
   */
  protected final @NotNull ControlFlowBuilder myBuilder = new JSInnerControlFlowBuilder();
  /**
   * True/false targets of the condition currently being translated. A nested &&, || or ?? takes
   * its short-circuit jumps from the top entry, and a ! inside a condition pushes the same pair
   * swapped.
   */
  private final @NotNull Stack<ConditionFlow> myConditionTargets = new Stack<>();
  /**
   * Innermost try part sits at the head: push adds there and iteration starts there, so the
   * findNearest methods return the closest enclosing one. A try with both catch and finally has
   * two entries while its body is walked, the catch entry above the finally entry.
   */
  private final @NotNull Deque<TryPartFlow> myTryTargets = new ArrayDeque<>();
  /**
   * Keyed by the loop, switch or labeled non-loop statement itself, never by the label, so break
   * and continue look their target up after unwrapping one label. put replaces any entry already
   * stored for the same statement.
   */
  private final @NotNull Map<PsiElement, BreakContinueFlow> myJumpTargets = new HashMap<>();

  /**
   * Walks the scope first and only then asks the builder to complete the graph, so every pending
   * edge recorded during the walk exists by the time completion runs.
   */
  public final @NotNull ControlFlow buildControlFlow(@NotNull JSControlFlowScope scope) {
    doBuild(scope);
    ControlFlow result = myBuilder.completeControlFlow();

    return result;
  }

  /**
   * Returns the builder without completing it, so the instruction list and pending edges are
   * exactly as the walk left them.
   */
  @TestOnly
  public final @NotNull ControlFlowBuilder buildControlFlowAndGetBuilder(@NotNull JSControlFlowScope scope) {
    doBuild(scope);

    return myBuilder;
  }

  /**
   * visitFor hands the scope to this visitor, and the inner builder's addEntryPointNode supplies
   * the entry instruction. The asserts check that each push of condition, try and jump targets was
   * matched by a pop; an unbalanced visit method would leak targets into unrelated constructs.
   */
  protected void doBuild(@NotNull JSControlFlowScope scope) {
    myBuilder.visitFor(this, scope);

    assert myConditionTargets.isEmpty();
    assert myTryTargets.isEmpty();
    assert myJumpTargets.isEmpty();
  }

  /**
   * Each push is paired with popConditionTargets in the same method, so stack depth follows the
   * nesting of condition expressions.
   */
  private void pushConditionTargets(@NotNull Instruction trueInstruction, @NotNull Instruction falseInstruction) {
    myConditionTargets.push(new ConditionFlow(trueInstruction, falseInstruction));
  }

  private void popConditionTargets() {
    assert !myConditionTargets.isEmpty();

    myConditionTargets.pop();
  }

  /**
   * A null continue instruction marks a target that accepts only break, as registered for switch
   * statements and labeled non-loop statements.
   */
  private void pushBreakContinueFlow(@NotNull PsiElement breakContinueTarget, @Nullable Instruction continueInstruction, @NotNull Instruction breakInstruction) {
    myJumpTargets.put(breakContinueTarget, new BreakContinueFlow(continueInstruction, breakInstruction));
  }

  private void popBreakContinueFlow(@NotNull PsiElement breakContinueTarget) {
    myJumpTargets.remove(breakContinueTarget);
  }

  /**
   * Unconditional transfer: links the last instruction to the target, lets pending edges that
   * checkPending resolves also reach it, then cuts the flow so following code is not chained from
   * here. Used for loop back edges and the for-in exit edge.
   */
  private void jump(@NotNull Instruction instruction) {
    final Instruction prevInstruction = myBuilder.prevInstruction;
    if (prevInstruction != null) {
      myBuilder.addEdge(prevInstruction, instruction);
    }
    myBuilder.checkPending(instruction);
    myBuilder.flowAbrupted();
  }

  /**
   * Records the list itself, then walks the parameters so default values and parameter names
   * produce their reads and writes in source order.
   */
  @Override
  public void visitJSParameterList(@NotNull JSParameterList node) {
    myBuilder.startNode(node);
    super.visitJSParameterList(node);
  }

  /**
   * Only a node for the expression is recorded; its body is not visited, so statements of a nested
   * function get no instructions in this flow.
   */
  @Override
  public void visitJSFunctionExpression(@NotNull JSFunctionExpression node) {
    myBuilder.startNode(node);
  }

  /**
   * A signature is handled exactly like a function declaration.
   */
  @Override
  public void visitTypeScriptFunctionSignature(@NotNull TypeScriptFunctionSignature functionSignature) {
    visitJSFunctionDeclaration(functionSignature);
  }

  /**
   * The declaration instruction is appended directly to the list and linked from index 0, not from
   * prevInstruction, so it is reachable from the start whatever precedes it. prevInstruction is
   * left unchanged, so code after the declaration keeps chaining from what came before it.
   */
  @Override
  public void visitJSFunctionDeclaration(@NotNull JSFunction node) {
    InstructionImpl functionDeclaration = new InstructionImpl(myBuilder, node);
    myBuilder.instructions.add(functionDeclaration);
    myBuilder.addEdge(myBuilder.instructions.get(0), functionDeclaration);
  }

  /**
   * Children are walked first. Only a JSXXmlLiteralExpressionImpl additionally records a read
   * under the name getName returns, which may be null; every other literal adds nothing of its
   * own.
   */
  @Override
  public void visitJSLiteralExpression(@NotNull JSLiteralExpression node) {
    super.visitJSLiteralExpression(node);

    if (!(node instanceof JSXXmlLiteralExpressionImpl)) {
      return;
    }

    String name = node.getName();

    Instruction instruction = new JSReadWriteInstruction(myBuilder, node, ReadWriteAccessDetector.Access.Read, name);
    myBuilder.addNodeAndCheckPending(instruction);
  }

  /**
   * Only the extends and implements lists are walked, so references in them become reads; class
   * members are not visited. The close instruction after them is chained once the lists are done.
   */
  @Override
  public void visitJSClass(@NotNull JSClass aClass) {
    myBuilder.startNode(aClass);

    JSReferenceList extendsList = aClass.getExtendsList();
    if (extendsList != null) {
      extendsList.accept(this);
    }

    JSReferenceList implementsList = aClass.getImplementsList();
    if (implementsList != null) {
      implementsList.accept(this);
    }

    myBuilder.addNodeAndCheckPending(new JSCloseInstruction(myBuilder, aClass));
  }

  /**
   * Only a node for the module is recorded; its body is not walked.
   */
  @Override
  public void visitTypeScriptModule(@NotNull TypeScriptModule module) {
    myBuilder.startNode(module);
  }

  @Override
  public void visitJSIfStatement(@NotNull JSIfStatement node) {
    myBuilder.startNode(node);

    processThenable(node, JSBranchInstruction.BranchOwner.IF);
  }

  @Override
  public void visitJSConditionalExpression(@NotNull JSConditionalExpression node) {
    myBuilder.startNode(node);

    processThenable(node, JSBranchInstruction.BranchOwner.CONDITIONAL_EXPRESSION);
  }

  /**
   * Unpacks condition, then branch and else branch from either an if statement or a conditional
   * expression.
   */
  private <T extends JSElement> void processThenable(@NotNull JSThenableElement<T> node, JSBranchInstruction.BranchOwner branchOwner) {
    processBranching(node, node.getCondition(), node.getThenBranch(), node.getElseBranch(), branchOwner);
  }

  /**
   * Builds a diamond: the condition routes to two branch markers, the then branch is chained from
   * ifThen, and its end becomes a pending edge scoped to owner. The else branch is chained from
   * ifElse; without one, ifElse itself is left pending so the false path joins whatever follows
   * the statement. condKind is fixed only for a bare true/false literal; e.g. if (false) {...}
   * gives CONDITION_ALWAYS_FALSE, so the then branch is treated as never available.
   */
  protected void processBranching(@NotNull PsiElement owner, @Nullable JSExpression condition, @Nullable PsiElement thenBranch, @Nullable PsiElement elseBranch, @NotNull JSBranchInstruction.BranchOwner branchOwner) {
    final JSConditionInstruction.ConditionState condKind = evaluateCondition(condition);
    final DetachedInstructionImpl ifThen = new JSBranchInstruction(owner, branchOwner, true, condKind);
    final DetachedInstructionImpl ifElse = new JSBranchInstruction(owner, branchOwner, false, condKind);
    processCondition(condition, ifThen, ifElse);

    // ifThen already has incoming edges from the condition instructions; it enters the instruction
    // list only now, after the condition, and becomes the chain point for the then branch.
    myBuilder.prevInstruction = ifThen;
    ifThen.addToInstructions(myBuilder);
    if (thenBranch != null) {
      thenBranch.accept(this);
      reapplyPendingScopesAndUpdateNeverAvailable(owner, thenBranch, condKind == JSConditionInstruction.ConditionState.CONDITION_ALWAYS_FALSE);
    }
    // The argument is nullable because the then branch may have ended in return, throw, break or
    // continue.
    addPendingEdgeFromBranching(owner, myBuilder.prevInstruction);

    ifElse.addToInstructions(myBuilder);
    myBuilder.prevInstruction = ifElse;
    if (elseBranch != null) {
      elseBranch.accept(this);
      reapplyPendingScopesAndUpdateNeverAvailable(owner, elseBranch, condKind == JSConditionInstruction.ConditionState.CONDITION_ALWAYS_TRUE);
    }
    else {
      addPendingEdgeFromBranching(owner, ifElse);
    }
  }

  /**
   * Overridable hook through which branch exits are recorded as pending edges waiting on owner.
   */
  protected void addPendingEdgeFromBranching(@NotNull PsiElement owner, @Nullable Instruction instruction) {
    myBuilder.addPendingEdge(owner, instruction);
  }

  /**
   * Pending edges tied to the branch are rescoped to owner, or to null when the branch can never
   * run (then of a constant-false, else of a constant-true condition).
   */
  private void reapplyPendingScopesAndUpdateNeverAvailable(@NotNull PsiElement owner, @NotNull PsiElement branch, boolean neverAvailable) {
    myBuilder.updatePendingElementScope(branch, neverAvailable ? null : owner);
    if (neverAvailable) {
      // For a never-running branch the flow is cut. If the branch's last instruction lies inside
      // the branch and has no successors yet, it also gets a null-scoped pending edge.
      Instruction instruction = myBuilder.prevInstruction;
      if (instruction != null) {
        myBuilder.flowAbrupted();
        PsiElement element = instruction.getElement();
        if (element != null && instruction.allSucc().isEmpty() && PsiTreeUtil.isAncestor(branch, element, false)) {   // add dangling instruction for resetting flow
          myBuilder.addPendingEdge(null, instruction);
        }
      }
    }
  }

  @Override
  public void visitJSReferenceExpression(@NotNull JSReferenceExpression node) {
    JSExpression qualifier = node.getQualifier();
    // A qualified reference that JSTypeGuardChecker does not treat as narrowable gets no
    // instruction of its own; only the default walk of its children runs.
    if (qualifier != null && !JSTypeGuardChecker.isNarrowableReference(node)) {
      super.visitJSReferenceExpression(node);
      return;
    }
    final PsiElement parent = JSUtils.getParentSkipParentheses(node);
    // The name identifier of a declared variable is skipped here; visitJSVariable records the
    // write for it after the initializer.
    if ((parent instanceof ActionScriptVariableImpl || parent instanceof JSLocalVariable) && ((JSVariable)parent).getNameIdentifier() == node) {
      return;
    }
    String name = node.getReferenceName();
    // Outside a definition the qualifier is walked first, so its reads come before this
    // reference's own access instruction. A null reference name adds no instruction.
    if (!(parent instanceof JSDefinitionExpression)) {
      if (qualifier != null) {
        super.visitJSReferenceExpression(node);
      }
      if (name != null) {
        Instruction instruction = getReferenceExpressionInstruction(node, parent, name);
        myBuilder.addNodeAndCheckPending(instruction);
      }
    } else {
      // In for (x in o), the definition expression is the loop variable. It is written once per
      // iteration, so a write attributed to the loop is added here.
      final PsiElement forInCandidate = parent.getParent();
      if (isForEachVariableExpression(parent, forInCandidate)) {
        Instruction instruction = writeAccess(forInCandidate, name);
        myBuilder.addNodeAndCheckPending(instruction);
      }
      // In both definition cases the children, that is any qualifier, are walked after the
      // optional loop write.
      super.visitJSReferenceExpression(node);
    }
  }


  /**
   * Chooses the access kind for a reference outside a definition: a write on the reference when
   * JSDestructuringUtil finds a destructuring assignment source, a write attributed to the for-in
   * statement when the reference is its loop variable, and a read otherwise.
   */
  private @NotNull Instruction getReferenceExpressionInstruction(@NotNull JSReferenceExpression node,
                                                                 @Nullable PsiElement parent,
                                                                 @NotNull String name) {
    final JSExpression source = JSDestructuringUtil.getDestructuringAssignmentSource(node);
    if (source != null) {
      return writeAccess(node, name);
    }
    else {
      return isForEachVariableExpression(node, parent)
             ? writeAccess(parent, name)
             : readAccess(node, name);
    }
  }

  /**
   * Parentheses around the loop variable are ignored; any parent that is not a for-in statement,
   * including null, returns false.
   */
  private static boolean isForEachVariableExpression(@NotNull PsiElement node, @Nullable PsiElement parent) {
    return parent instanceof JSForInStatement && JSUtils.unparenthesize(((JSForInStatement)parent).getVariableExpression()) == node;
  }

  /**
   * A statement without a more specific visit method gets its node before its children are walked,
   * so it precedes the reads and writes inside it.
   */
  @Override
  public void visitJSStatement(@NotNull JSStatement node) {
    addNode(node);
    super.visitJSStatement(node);
  }

  @Override
  public void visitJSPrefixExpression(@NotNull JSPrefixExpression node) {
    final IElementType sign = node.getOperationSign();

    // Inside a condition, !e is translated by walking e with the targets swapped. E.g. in if (!(a
    // && b)) the stack holds (then, else); the ! pushes (else, then), and the && finds the if's
    // else branch as its true target.
    if (sign == JSTokenTypes.EXCL && !myConditionTargets.isEmpty()) {
      final ConditionFlow flow = myConditionTargets.peek();

      pushConditionTargets(flow.myFalseInstruction, flow.myTrueInstruction);
      super.visitJSPrefixExpression(node);
      popConditionTargets();
    }
    else {
      super.visitJSPrefixExpression(node);

      // ++ and -- on a narrowable reference add one read-write access after the operand has been
      // walked; other prefix operators add nothing extra.
      if (sign == JSTokenTypes.PLUSPLUS || sign == JSTokenTypes.MINUSMINUS) {
        final JSExpression expression = node.getExpression();
        if (expression instanceof JSReferenceExpression && JSTypeGuardChecker.isNarrowableReference(expression)) {
          myBuilder.addNodeAndCheckPending(readWriteAccess(node, ((JSReferenceExpression)expression).getReferenceName()));
        }
      }
    }
  }

  @Override
  public void visitJSLabeledStatement(@NotNull JSLabeledStatement node) {
    final JSStatement statement = node.getStatement();

    if (statement == null) {
      return;// Bad code
    }

    // Loops and switches register their own targets keyed by the statement, and break/continue
    // unwrap the label to find them, so the label itself adds nothing. Any other labeled statement
    // gets a break-only exit target.
    if (statement instanceof JSLoopStatement || statement instanceof JSSwitchStatement) {
      super.visitJSLabeledStatement(node);
    }
    else {
      TransparentInstructionImpl loopOutInstruction = new TransparentInstructionImpl(myBuilder, node, "labeled-out");
      pushBreakContinueFlow(statement, null, loopOutInstruction);
      statement.accept(this);
      popBreakContinueFlow(statement);
      // The exit marker is added after the statement, so a break out of the labeled block and
      // normal completion of it meet at the same point.
      myBuilder.addNodeAndCheckPending(loopOutInstruction);
    }
  }

  /**
   * Mirrors the ++/-- handling of visitJSPrefixExpression; there is no ! case, so the operand is
   * always walked first.
   */
  @Override
  public void visitJSPostfixExpression(@NotNull JSPostfixExpression node) {
    super.visitJSPostfixExpression(node);

    final IElementType sign = node.getOperationSign();
    if (sign == JSTokenTypes.PLUSPLUS || sign == JSTokenTypes.MINUSMINUS) {
      final JSExpression expression = node.getExpression();
      if (expression instanceof JSReferenceExpression && JSTypeGuardChecker.isNarrowableReference(expression)) {
        myBuilder.addNodeAndCheckPending(readWriteAccess(node, ((JSReferenceExpression)expression).getReferenceName()));
      }
    }
  }

  @Override
  public void visitJSBinaryExpression(@NotNull JSBinaryExpression node) {
    final IElementType sign = node.getOperationSign();
    final JSExpression lExpr = node.getLOperand();
    final JSExpression rExpr = node.getROperand();
    // ?? is grouped with ||, so its right operand is reached only through the left operand's false
    // exit.
    final boolean isOrOr = sign == JSTokenTypes.OROR || sign == JSTokenTypes.QUEST_QUEST;
    final boolean isAndAnd = sign == JSTokenTypes.ANDAND;

    // Any non-logical operator just walks the left operand, then the right.
    if (!isOrOr && !isAndAnd) {
      if (lExpr != null) {
        lExpr.accept(this);
      }
      if (rExpr != null) {
        rExpr.accept(this);
      }
    }
    else if (isTopLevelBinaryLogicalExpression(node)) {
      // top-level binary logical expression
      final DetachedInstructionImpl exitCondition = new DetachedInstructionImpl(node);

      // A top-level logical expression, not a statement condition and not an operand of another
      // logical expression, uses one join instruction as both true and false target. E.g. for x =
      // a && b every path ends at exitCondition, which then becomes the chain point for the
      // assignment.
      processLogicalExpression(node, exitCondition, exitCondition, isAndAnd);

      exitCondition.addToInstructions(myBuilder);
      myBuilder.prevInstruction = exitCondition;
    }
    else {
      // expression is a part of the logical expression
      ConditionFlow elements = myConditionTargets.peek();
      Instruction trueInstruction = elements.myTrueInstruction;
      Instruction falseInstruction = elements.myFalseInstruction;
      processLogicalExpression(node, trueInstruction, falseInstruction, isAndAnd);
    }
  }

  /**
   * For a && b the left operand's true exit goes to a branch marker after which the right operand
   * runs, and its false exit goes straight to falseInstruction; for || the roles swap. E.g. a || b
   * with targets T and F: a true goes to T, a false goes to the marker, then b true goes to T and
   * b false goes to F.
   */
  private void processLogicalExpression(@NotNull JSBinaryExpression expression,
                                        @NotNull Instruction trueInstruction,
                                        @NotNull Instruction falseInstruction,
                                        boolean isConjunction) {
    final JSExpression lOperand = expression.getLOperand();
    DetachedInstructionImpl exitCondition;
    if (isConjunction) {
      // "&&" case
      exitCondition = new JSBranchInstruction(expression, JSBranchInstruction.BranchOwner.LOGICAL_EXPRESSION, true, JSConditionInstruction.ConditionState.UNKNOWN);
      processCondition(lOperand, exitCondition, falseInstruction);
    }
    else {
      // "||" case
      exitCondition = new JSBranchInstruction(expression, JSBranchInstruction.BranchOwner.LOGICAL_EXPRESSION, false, JSConditionInstruction.ConditionState.UNKNOWN);
      processCondition(lOperand, trueInstruction, exitCondition);
    }

    exitCondition.addToInstructions(myBuilder);
    myBuilder.prevInstruction = exitCondition;

    processCondition(expression.getROperand(), trueInstruction, falseInstruction);
  }

  /**
   * Pending edges raised inside scope, such as the branch ends of a ?: used as a condition, are
   * joined to both outcomes, since which outcome follows is unknown. Pending edges scoped outside
   * are added back unchanged, so they stay pending.
   */
  private void connectPendingToNodes(@NotNull PsiElement scope, @NotNull Instruction trueInstruction, @NotNull Instruction falseInstruction) {
    myBuilder.processPending((pendingScope, instruction) -> {
      if (pendingScope != null && PsiTreeUtil.isAncestor(scope, pendingScope, false)) {
        myBuilder.addEdge(instruction, trueInstruction);
        myBuilder.addEdge(instruction, falseInstruction);
      } else {
        myBuilder.addPendingEdge(pendingScope, instruction);
      }
    });
  }

  /**
   * Walks the condition with the given targets on the stack, then links it to them. A missing
   * condition flows to the true target only. A logical expression has already linked itself during
   * the walk, so nothing more is added. Any other expression gets a true and a false condition
   * instruction after its last instruction, each feeding its own target.
   */
  private void processCondition(@Nullable JSExpression expression, @NotNull Instruction trueInstruction, @NotNull Instruction falseInstruction) {
    pushConditionTargets(trueInstruction, falseInstruction);
    if (expression != null) {
      expression.accept(this);
    }
    popConditionTargets();

    if (expression == null) {
      Instruction prevInstruction = myBuilder.prevInstruction;
      if (prevInstruction != null) {
        myBuilder.addEdge(prevInstruction, trueInstruction);
      }
      myBuilder.checkPending(trueInstruction);
    }
    else if (!isLogicalExpression(expression)) {
      // Only literals and binary expressions are evaluated; a non-Boolean or null result leaves
      // the kind UNKNOWN. Both condition instructions carry the same kind, e.g. literal false
      // gives CONDITION_ALWAYS_FALSE on each.
      final Object value = (expression instanceof JSLiteralExpression || expression instanceof JSBinaryExpression) ? ExpressionUtil.computeConstantExpression(expression) : null;
      final JSConditionInstruction.ConditionState kind = value instanceof Boolean ? (((Boolean)value).booleanValue() ? JSConditionInstruction.ConditionState.CONDITION_ALWAYS_TRUE : JSConditionInstruction.ConditionState.CONDITION_ALWAYS_FALSE) : JSConditionInstruction.ConditionState.UNKNOWN;
      final JSConditionInstruction trueCondition = createConditionInstruction(expression, true, kind);
      final JSConditionInstruction falseCondition = createConditionInstruction(expression, false, kind);
      // Pending edges from inside the condition are joined to both outcomes before the normal
      // edges from the last instruction are added.
      connectPendingToNodes(expression, trueCondition, falseCondition);

      Instruction prevInstruction = myBuilder.prevInstruction;
      if (prevInstruction != null) {
        myBuilder.addEdge(prevInstruction, trueCondition);
        myBuilder.addEdge(prevInstruction, falseCondition);
      }
      trueCondition.addToInstructions(myBuilder);
      falseCondition.addToInstructions(myBuilder);
      myBuilder.addEdge(trueCondition, trueInstruction);
      myBuilder.addEdge(falseCondition, falseInstruction);
    }
  }

  /**
   * Overridable factory; positively is true for the instruction on the true exit and false for the
   * one on the false exit.
   */
  protected @NotNull JSConditionInstruction createConditionInstruction(@NotNull JSExpression expression,
                                                                       boolean positively,
                                                                       @NotNull JSConditionInstruction.ConditionState condKind) {
    return new JSConditionInstruction(expression, positively, condKind);
  }

  /**
   * Climbs past enclosing parentheses and ! operators, then returns false when the parent reached
   * uses the climbed element as its condition or is itself a logical expression. E.g. in if (!(a
   * || b)) the climb stops at the if with elt = !(a || b), its condition, so the || is not top
   * level.
   */
  private boolean isTopLevelBinaryLogicalExpression(@NotNull JSExpression expression) {
    PsiElement element = expression.getParent();
    PsiElement elt = expression;
    while (element instanceof JSParenthesizedExpression || isExclExpression(element)) {
      elt = element;
      element = element.getParent();
    }
    return !isStatementCondition(element, elt) && !isLogicalExpression(element);
  }

  /**
   * True only when the element owns a condition and that condition is exactly elt, so an
   * expression inside an if's body never counts as its condition.
   */
  protected boolean isStatementCondition(@Nullable PsiElement element, @Nullable PsiElement elt) {
    if (element instanceof JSConditionOwner) {
      final JSConditionOwner owner = (JSConditionOwner)element;
      return elt == owner.getCondition();
    }
    return false;
  }

  /**
   * Looks through any number of parentheses and ! prefixes, then accepts only ||, ?? and &&. A
   * null inner expression ends the loop and yields false.
   */
  private static boolean isLogicalExpression(@NotNull PsiElement expr) {
    while (expr != null) {
      if (expr instanceof JSParenthesizedExpression) {
        expr = ((JSParenthesizedExpression)expr).getInnerExpression();
        continue;
      }
      final boolean isExclExpression = isExclExpression(expr);
      if (isExclExpression) {
        expr = ((JSPrefixExpression)expr).getExpression();
        continue;
      }

      if (expr instanceof JSBinaryExpression) {
        final IElementType sign = ((JSBinaryExpression)expr).getOperationSign();
        return sign == JSTokenTypes.OROR || sign == JSTokenTypes.QUEST_QUEST || sign == JSTokenTypes.ANDAND;
      }
      return false;
    }
    return false;
  }

  private static boolean isExclExpression(@NotNull PsiElement expr) {
    return expr instanceof JSPrefixExpression && ((JSPrefixExpression)expr).getOperationSign() == JSTokenTypes.EXCL;
  }

  /**
   * Children, including any initializer, are walked before the write is recorded, so reads in the
   * initializer precede it. A variable whose name is null records nothing.
   */
  @Override
  public void visitJSVariable(@NotNull JSVariable node) {
    super.visitJSVariable(node);

    final String variableName = node.getName();
    if (variableName != null) {
      final Instruction instruction = writeAccess(node, variableName);
      myBuilder.addNodeAndCheckPending(instruction);
    }
  }

  /**
   * Type annotations add no instructions, and the empty body also keeps the walk out of their
   * children, so names in types are not recorded as reads.
   */
  @Override
  public void visitJSTypeDeclaration(@NotNull JSTypeDeclaration type) {
  }

  /**
   * Layout: initializer, loop junction, condition with exits ifGoToBody and ifThen, body,
   * for-continue, update, back jump to the junction, then the false exit and for-out. continue
   * lands on for-continue, before the update, so the update still runs; break lands on for-out.
   */
  @Override
  public void visitJSForStatement(@NotNull JSForStatement forStatement) {
    myBuilder.startNode(forStatement);

    JSExpression initialization = forStatement.getInitialization();
    JSElement varDeclaration = forStatement.getVarDeclaration();

    // When an initializer expression exists, the declaration is not walked.
    if (initialization != null) {
      initialization.accept(this);
    }
    else if (varDeclaration != null) {
      varDeclaration.accept(this);
    }

    final JSExpression condition = forStatement.getCondition();
    final JSConditionInstruction.ConditionState condKind = evaluateCondition(condition);

    final JSLoopJunctionInstruction loopBeginInstruction = new JSLoopJunctionInstruction(forStatement);
    final TransparentInstructionImpl loopContinueInstruction = new TransparentInstructionImpl(myBuilder, forStatement, "for-continue");
    final TransparentInstructionImpl loopOutInstruction = new TransparentInstructionImpl(myBuilder, forStatement, "for-out");

    pushBreakContinueFlow(forStatement, loopContinueInstruction, loopOutInstruction);

    // The junction comes after the initializer, so the back jump re-enters at the condition
    // without repeating initialization.
    loopBeginInstruction.addNodeAndMarkRegularPred(myBuilder);

    DetachedInstructionImpl ifGoToBody = new JSBranchInstruction(forStatement, JSBranchInstruction.BranchOwner.FOR, true, condKind);
    DetachedInstructionImpl ifThen = null;
    // Without a condition ifThen stays null, so for-out has no fall-through predecessor and is
    // reached only through break edges.
    if (condition != null) {
      ifThen = new JSBranchInstruction(forStatement, JSBranchInstruction.BranchOwner.FOR, false, condKind);
      processCondition(condition, ifGoToBody, ifThen);

      myBuilder.prevInstruction = ifGoToBody;
      ifGoToBody.addToInstructions(myBuilder);
    }
    else {
      ifGoToBody.addNode(myBuilder);// Simulate always true condition
    }

    final JSStatement bodyStatement = forStatement.getBody();
    if (bodyStatement != null) {
      bodyStatement.accept(this);
    }
    popBreakContinueFlow(forStatement);
    // Placed after the body with pending edges checked, so the body's fall-through and continue
    // edges meet before the update.
    myBuilder.addNodeAndCheckPending(loopContinueInstruction);

    JSExpression update = forStatement.getUpdate();
    if (update != null) {
      update.accept(this);
    }
    jump(loopBeginInstruction);

    // The false exit is added after the back jump and becomes the chain point, so for-out follows
    // only the condition's false outcome and break edges.
    if (ifThen != null) {
      myBuilder.prevInstruction = ifThen;
      ifThen.addToInstructions(myBuilder);
    }
    myBuilder.addNodeAndCheckPending(loopOutInstruction);
  }

  /**
   * The collection is evaluated once, before the junction. From the junction an edge leads
   * straight to the exit, and another path writes the loop variable, runs the body and jumps back;
   * continue targets the junction itself.
   */
  @Override
  public void visitJSForInStatement(@NotNull JSForInStatement forInStatement) {
    myBuilder.startNode(forInStatement);
    JSLoopJunctionInstruction loopStartInstruction = new JSLoopJunctionInstruction(forInStatement);
    TransparentInstructionImpl loopOutInstruction = new TransparentInstructionImpl(myBuilder, forInStatement, "for-of(in)-exit-point");
    pushBreakContinueFlow(forInStatement, loopStartInstruction, loopOutInstruction);

    JSExpression collectionExpression = forInStatement.getCollectionExpression();
    if (collectionExpression != null) {
      collectionExpression.accept(this);
    }
    loopStartInstruction.addNodeAndMarkRegularPred(myBuilder);

    jump(loopOutInstruction);
    myBuilder.prevInstruction = loopStartInstruction;

    final JSVarStatement statement = forInStatement.getVarDeclaration();
    if (statement != null) {
      statement.accept(this);
    }
    else {
      JSExpression variableExpression = forInStatement.getVariableExpression();
      if (variableExpression != null) {
        variableExpression.accept(this);
      }
    }

    JSStatement body = forInStatement.getBody();
    if (body != null) {
      body.accept(this);
    }
    jump(loopStartInstruction);

    myBuilder.addNodeAndCheckPending(loopOutInstruction);
    popBreakContinueFlow(forInStatement);
  }

  /**
   * The junction comes first, so the back jump re-evaluates the condition; continue targets the
   * junction too.
   */
  @Override
  public void visitJSWhileStatement(@NotNull JSWhileStatement whileStatement) {
    JSLoopJunctionInstruction loopStartInstruction = new JSLoopJunctionInstruction(whileStatement);
    loopStartInstruction.addNodeAndMarkRegularPred(myBuilder);

    TransparentInstructionImpl loopOutInstruction = new TransparentInstructionImpl(myBuilder, whileStatement, "while-exit-point");
    pushBreakContinueFlow(whileStatement, loopStartInstruction, loopOutInstruction);

    JSExpression expression = whileStatement.getCondition();
    final JSConditionInstruction.ConditionState condKind = evaluateCondition(expression);
    DetachedInstructionImpl ifGoToBody = new JSBranchInstruction(whileStatement, JSBranchInstruction.BranchOwner.WHILE, true, condKind);
    DetachedInstructionImpl ifExitLoop = new JSBranchInstruction(whileStatement, JSBranchInstruction.BranchOwner.WHILE, false, condKind);

    processCondition(expression, ifGoToBody, ifExitLoop);
    ifGoToBody.addToInstructions(myBuilder);
    myBuilder.prevInstruction = ifGoToBody;

    JSStatement body = whileStatement.getBody();
    if (body != null) {
      body.accept(this);
    }
    jump(loopStartInstruction);

    // The false exit follows the back jump and becomes the chain point, so while-exit-point is
    // chained only from it.
    ifExitLoop.addToInstructions(myBuilder);
    myBuilder.prevInstruction = ifExitLoop;

    myBuilder.addNodeAndCheckPending(loopOutInstruction);
    popBreakContinueFlow(whileStatement);
  }

  /**
   * Body first, then continue-before-condition, then the condition. The true exit jumps back to
   * the junction at the top of the body and the false exit leads to the exit marker, so continue
   * lands before the condition rather than at the top.
   */
  @Override
  public void visitJSDoWhileStatement(@NotNull JSDoWhileStatement whileStatement) {
    JSLoopJunctionInstruction junction = new JSLoopJunctionInstruction(whileStatement);
    junction.addNodeAndMarkRegularPred(myBuilder);

    TransparentInstructionImpl loopContinueInstruction = new TransparentInstructionImpl(myBuilder, whileStatement, "continue-before-condition");
    TransparentInstructionImpl loopOutInstruction = new TransparentInstructionImpl(myBuilder, whileStatement, "do-while-exit-point");
    pushBreakContinueFlow(whileStatement, loopContinueInstruction, loopOutInstruction);

    JSStatement body = whileStatement.getBody();
    if (body != null) {
      body.accept(this);
    }
    myBuilder.addNodeAndCheckPending(loopContinueInstruction);

    JSExpression expression = whileStatement.getCondition();
    final JSConditionInstruction.ConditionState condKind = evaluateCondition(expression);
    DetachedInstructionImpl ifGoToBody = new JSBranchInstruction(whileStatement, JSBranchInstruction.BranchOwner.WHILE, true, condKind);
    DetachedInstructionImpl ifExitLoop = new JSBranchInstruction(whileStatement, JSBranchInstruction.BranchOwner.WHILE, false, condKind);

    processCondition(expression, ifGoToBody, ifExitLoop);
    // Uses the whole loop as scope, so any pending edge raised anywhere inside the do-while is
    // joined to both branch markers.
    connectPendingToNodes(whileStatement, ifGoToBody, ifExitLoop);
    myBuilder.prevInstruction = ifGoToBody;
    ifGoToBody.addToInstructions(myBuilder);
    jump(junction);

    myBuilder.prevInstruction = ifExitLoop;
    ifExitLoop.addToInstructions(myBuilder);

    myBuilder.addNodeAndCheckPending(loopOutInstruction);
    popBreakContinueFlow(whileStatement);
  }

  /**
   * The yield node is added before its operand is walked; unlike return, the flow is not cut.
   */
  @Override
  public void visitJSYieldExpression(@NotNull JSYieldExpression statement) {
    addNode(statement);
    super.visitJSYieldExpression(statement);
  }

  /**
   * Records the return and its value, then ends at a transparent return node. Inside a try with
   * finally the return enters the nearest finally, and the outermost finally's end gets a
   * null-scoped pending edge so control leaves after all finally blocks; otherwise the return node
   * itself becomes that pending edge. Either way the flow is cut.
   */
  @Override
  public void visitJSReturnStatement(@NotNull JSReturnStatement node) {
    addNode(node);
    JSExpression expr = node.getExpression();
    if (expr != null) {
      expr.accept(this);
    }
    TransparentInstruction returnNode = myBuilder.startTransparentNode(node, "return");
    TryFinallyFlow nearestTryWithFinally = findNearestTryWithFinally();
    if (nearestTryWithFinally != null) {
      nearestTryWithFinally.join(returnNode, myBuilder);
      final List<JSControlFlowBuilder.TryPartFlow> reverse = ContainerUtil.reverse(new ArrayList<>(myTryTargets));
      for (JSControlFlowBuilder.TryPartFlow flow : reverse) {
        if (flow instanceof TryFinallyFlow) {
          JSFinallyEndInstruction topFinallyEndInstruction = ((TryFinallyFlow)flow).myFinallyEndInstruction;
          boolean hasEdgeToExitPoint = false;
          // The scan prevents a second identical exit edge when several returns share the same
          // outermost finally.
          for (Pair<PsiElement, Instruction> pair : myBuilder.pending) {
            if (pair.first == null && pair.second == topFinallyEndInstruction) {
              hasEdgeToExitPoint = true;
              break;
            }
          }
          if (!hasEdgeToExitPoint) {
            myBuilder.addPendingEdge(null, topFinallyEndInstruction);
          }
          break;
        }
      }
    }
    else {
      myBuilder.addPendingEdge(null, returnNode);
    }
    myBuilder.flowAbrupted();
  }

  /**
   * The break node is added first, then the target is looked up by the unwrapped statement. When
   * no target is registered, only the node is added and jumpBreakOrContinue is not called, so the
   * flow is not cut.
   */
  @Override
  public void visitJSBreakStatement(@NotNull JSBreakStatement node) {
    Instruction current = addNode(node);

    JSStatement statementToBreak = unwrapLabelStatement(node.getStatementToBreak());
    if (statementToBreak != null) {
      BreakContinueFlow flow = myJumpTargets.get(statementToBreak);
      if (flow != null) {
        jumpBreakOrContinue(statementToBreak, current, flow.endInstruction);
      }
    }
  }

  /**
   * Entries with a null continue instruction, registered for switch and labeled non-loop
   * statements, are skipped.
   */
  @Override
  public void visitJSContinueStatement(@NotNull JSContinueStatement node) {
    Instruction current = addNode(node);

    JSStatement statementToContinue = unwrapLabelStatement(node.getStatementToContinue());
    if (statementToContinue != null) {
      BreakContinueFlow flow = myJumpTargets.get(statementToContinue);
      if (flow != null && flow.continueInstruction != null) {
        jumpBreakOrContinue(statementToContinue, current, flow.continueInstruction);
      }
    }
  }

  /**
   * Removes one level of label, yielding the same key that the loop, switch and labeled-statement
   * visitors store in myJumpTargets.
   */
  private static @Nullable JSStatement unwrapLabelStatement(@Nullable JSStatement statementToBreak) {
    if (statementToBreak instanceof JSLabeledStatement) {
      statementToBreak = ((JSLabeledStatement)statementToBreak).getStatement();
    }
    return statementToBreak;
  }

  /**
   * A throw expression inside a parameter, with no function in between, is walked as an ordinary
   * expression and does not cut the flow; anywhere else it is handled like a throw statement.
   */
  @Override
  public void visitJSThrowExpression(@NotNull JSThrowExpression node) {
    if (PsiTreeUtil.getParentOfType(node, JSParameter.class, true, JSFunction.class) == null) {
      addNode(node);
      addThrowVertex(node, node.getExpression());
    }
    else {
      super.visitJSThrowExpression(node);
    }
  }

  @Override
  public void visitJSThrowStatement(@NotNull JSThrowStatement node) {
    addNode(node);
    addThrowVertex(node, node.getExpression());
  }

  /**
   * The thrown value is walked, then a transparent node ends the path. Outside any try it becomes
   * a null-scoped pending edge; inside, the innermost try part receives it: a catch part links it
   * to every catch entry, a finally part to the finally entry.
   */
  private void addThrowVertex(@NotNull PsiElement node, @Nullable JSExpression expr) {
    if (expr != null) {
      expr.accept(this);
    }

    TransparentInstruction instruction = myBuilder.startTransparentNode(node, "return");
    if (myTryTargets.isEmpty()) {
      myBuilder.addPendingEdge(null, instruction);
    }
    else {
      TryPartFlow target = myTryTargets.peek();
      target.join(instruction, myBuilder);
    }
    myBuilder.flowAbrupted();
  }

  /**
   * When the nearest try-with-finally lies strictly inside owner, the jump enters that finally and
   * the end of the outermost finally inside owner is linked to the target. E.g. while (c) { try {
   * break; } finally { f(); } } gives break to finally entry and finally end to while-exit-point.
   * Otherwise the edge goes straight to the target.
   */
  private void jumpBreakOrContinue(@NotNull PsiElement owner,
                                   @NotNull Instruction currentInstruction,
                                   @NotNull Instruction targetInstruction) {
    TryFinallyFlow nearestTryWithFinally = findNearestTryWithFinally();
    if (nearestTryWithFinally != null && PsiTreeUtil.isAncestor(owner, nearestTryWithFinally.myTryStatement, true)) {
      final JSFinallyEntryInstruction finallyEntryInstruction = nearestTryWithFinally.myFinallyEntryInstruction;
      myBuilder.addEdge(currentInstruction, finallyEntryInstruction);
      final ArrayList<JSControlFlowBuilder.TryPartFlow> targets = new ArrayList<>(myTryTargets);
      final List<JSControlFlowBuilder.TryPartFlow> reversedTargets = ContainerUtil.reverse(targets);
      // the outermost finally inside the jump target leads to the target
      for (JSControlFlowBuilder.TryPartFlow flow : reversedTargets) {
        if (flow instanceof TryFinallyFlow &&
            PsiTreeUtil.isAncestor(owner, flow.myTryStatement, true)) {
          myBuilder.addEdge(((TryFinallyFlow)flow).myFinallyEndInstruction, targetInstruction);
          break;
        }
      }
    }
    else {
      myBuilder.addEdge(currentInstruction, targetInstruction);
    }
    myBuilder.flowAbrupted();
  }

  /**
   * Layout: switch expression, switch-start, then per clause its case expression and an
   * after-case-condition point. Each block is entered from its own condition point and, if the
   * previous block can fall through, from that block's end marker. Each test after the first is
   * chained from the previous condition point, so the tests form a chain of no-match paths.
   */
  @Override
  public void visitJSSwitchStatement(@NotNull JSSwitchStatement switchStatement) {
    addNode(switchStatement);

    TransparentInstructionImpl instruction = new TransparentInstructionImpl(myBuilder, switchStatement, "switch-exit-point");
    pushBreakContinueFlow(switchStatement, null, instruction);

    JSExpression switchExpression = switchStatement.getSwitchExpression();
    JSCaseClause[] caseClauses = switchStatement.getCaseClauses();

    if (switchExpression != null) {
      switchExpression.accept(this);
    }
    myBuilder.startTransparentNode(switchStatement, "switch-start");

    Instruction prevCaseStatements = null;
    Instruction prevCaseCondition = null;
    for (int i = 0; i < caseClauses.length; i++) {
      JSCaseClause caseClause = caseClauses[i];

      // From the second clause on, the test is chained from the previous clause's condition point
      // rather than from the end of the previous block.
      if (prevCaseCondition != null) {
        myBuilder.prevInstruction = prevCaseCondition;
      }
      addNode(caseClause);

      JSExpression caseExpression = caseClause.getCaseExpression();
      if (caseExpression != null) {
        caseExpression.accept(this);
      }

      Instruction currentCaseCondition = myBuilder.startTransparentNode(caseClause, "after-case-condition");

      JSCaseBlockInstruction beginCaseNode = new JSCaseBlockInstruction(caseClause, i);
      beginCaseNode.addToInstructions(myBuilder);
      if (prevCaseStatements != null) {
        myBuilder.addEdge(prevCaseStatements, beginCaseNode);
      }
      myBuilder.addEdge(currentCaseCondition, beginCaseNode);
      myBuilder.prevInstruction = beginCaseNode;

      JSSourceElement[] statements = caseClause.getStatementListItems();
      for (final JSSourceElement element : statements) {
        element.accept(this);
      }

      // A null prevInstruction means the block ended in break, return, throw or continue, so the
      // next block gets no fall-through edge; otherwise an end marker is added and becomes that
      // fall-through source.
      if (myBuilder.prevInstruction == null) {
        prevCaseStatements = null;
      }
      else {
        JSCaseBlockEndInstruction endBlockNode = new JSCaseBlockEndInstruction(myBuilder, beginCaseNode);
        myBuilder.addNode(endBlockNode);
        prevCaseStatements = endBlockNode;
      }

      prevCaseCondition = currentCaseCondition;
    }

    myBuilder.addNodeAndCheckPending(instruction);

    // When the last clause is not default, a no-match case with index -1 leads from the last
    // condition point to the exit. With no clauses at all prevCaseCondition stays null and nothing
    // is added.
    if (prevCaseCondition != null && !caseClauses[caseClauses.length - 1].isDefault()) {
      JSCaseBlockInstruction fakeNoMatchCaseNode = new JSCaseBlockInstruction(switchStatement, -1);
      fakeNoMatchCaseNode.addToInstructions(myBuilder);
      myBuilder.addEdge(prevCaseCondition, fakeNoMatchCaseNode);
      myBuilder.addEdge(fakeNoMatchCaseNode, instruction);
    }

    popBreakContinueFlow(switchStatement);
  }

  /**
   * Layout: try node, resource, body, try-end; then each catch entry with its block, joined at
   * catches-end; then finally entry, finally block and finally end. While the body is walked, this
   * try's parts are on myTryTargets, so throws, returns, breaks and continues inside are routed
   * through them.
   */
  @Override
  public void visitJSTryStatement(@NotNull JSTryStatement node) {
    Instruction tryStartTransparentInstruction = addNode(node);
    final JSExpression resourceExpr = node.getResourceExpression();
    final JSElement variableDecl = node.getVarDeclaration();
    if (resourceExpr != null) {
      resourceExpr.accept(this);
    }
    else if (variableDecl != null) {
      variableDecl.accept(this);
    }

    JSStatement statement = node.getStatement();
    // Without a body only the default walk of the children runs and no try targets are pushed.
    if (statement == null) {
      super.visitJSTryStatement(node);
    }
    else {
      JSStatement finallyStatement = node.getFinallyStatement();
      final JSFinallyEntryInstruction finallyEntryInstruction =
        finallyStatement == null ? null : new JSFinallyEntryInstruction(node);
      final JSFinallyEndInstruction finallyEndInstruction =
        finallyStatement == null ? null : new JSFinallyEndInstruction(finallyStatement);

      if (finallyEntryInstruction != null) {
        // Finally is pushed before catch, so inside the body the catch part is innermost: a throw
        // reaches the catch entries, while returns, found through findNearestTryWithFinally, still
        // reach the finally.
        myTryTargets.push(new TryFinallyFlow(node, finallyEntryInstruction, finallyEndInstruction));
      }

      final JSCatchBlock[] catches = node.getAllCatchBlocks();
      final List<JSCatchEntryInstruction> catchEntries = ContainerUtil.map(catches, JSCatchEntryInstruction::new);

      if (!catchEntries.isEmpty()) {
        myTryTargets.push(new TryCatchFlow(node, catchEntries));
      }
      statement.accept(this);

      final TransparentInstructionImpl instruction = new TransparentInstructionImpl(myBuilder, node, "try-end");
      myBuilder.addNodeAndCheckPending(instruction);

      // The catch part is popped before the catch blocks are walked, so a throw inside a catch
      // goes to the still-pushed finally or outward, not back into the same catches.
      if (!catchEntries.isEmpty()){
        myTryTargets.pop();

        final TransparentInstructionImpl endCatchInstruction = new TransparentInstructionImpl(myBuilder, node, "catches-end");
        for (int i = 0; i < catches.length; i++) {
          JSCatchBlock element = catches[i];
          JSCatchEntryInstruction catchEntry = catchEntries.get(i);
          catchEntry.addToInstructions(myBuilder);
          // Each catch entry gets edges from the try node and from try-end, and its block's last
          // instruction feeds catches-end.
          myBuilder.addEdge(tryStartTransparentInstruction, catchEntry);
          myBuilder.prevInstruction = catchEntry;
          element.accept(this);
          myBuilder.addEdge(myBuilder.prevInstruction, endCatchInstruction);
          myBuilder.addEdge(instruction, catchEntry);
          myBuilder.checkPending(endCatchInstruction);
        }
        myBuilder.addNodeAndCheckPending(endCatchInstruction);
        // catches-end is also recorded as a pending edge scoped to the first catch block.
        myBuilder.addPendingEdge(catches[0], endCatchInstruction);
      }
      if (finallyEntryInstruction != null) {
        myTryTargets.pop();

        // Without catches the finally is entered from the try node; with catches, from every catch
        // entry; in both cases also from try-end.
        if (catchEntries.isEmpty()) {
          myBuilder.addEdge(tryStartTransparentInstruction, finallyEntryInstruction);
        } else {
          for (JSCatchEntryInstruction entry : catchEntries) {
            myBuilder.addEdge(entry, finallyEntryInstruction);
          }
        }
        myBuilder.addEdge(instruction, finallyEntryInstruction);

        finallyEntryInstruction.addNode(myBuilder);
        finallyStatement.accept(this);
        finallyEndInstruction.addTransparentNode(myBuilder);

        // This try's finally part is already popped, so the lookup finds an enclosing one. The
        // finally end continues to that finally's entry and, for a try without catches, to the
        // nearest enclosing catch entries; only when neither exists does it become a null-scoped
        // pending edge.
        final TryFinallyFlow parentTry = findNearestTryWithFinally();
        boolean hasParentHandler = false;
        if (parentTry != null) {
          myBuilder.addEdge(finallyEndInstruction, parentTry.myFinallyEntryInstruction);
          hasParentHandler = true;
        }
        if (catchEntries.isEmpty()) {
          final TryCatchFlow catchBlock = findNearestTryWithCatch();
          if (catchBlock != null) {
            hasParentHandler = true;
            catchBlock.join(finallyEndInstruction, myBuilder);
          }
        }
        if (!hasParentHandler) {
          myBuilder.addPendingEdge(null, finallyEndInstruction);
        }
      }
      else {
        // Without finally, try-end is left pending, scoped to the try body.
        myBuilder.addPendingEdge(statement, instruction);
      }
    }
  }

  /**
   * Iteration starts at the deque's head, where push adds, so the innermost try with finally is
   * returned first.
   */
  private @Nullable TryFinallyFlow findNearestTryWithFinally() {
    for (TryPartFlow target : myTryTargets) {
      if (target instanceof TryFinallyFlow) {
        return (TryFinallyFlow)target;
      }
    }
    return null;
  }

  /**
   * A function-valued property is handled exactly like a function declaration.
   */
  @Override
  public void visitJSFunctionProperty(@NotNull JSFunctionProperty functionProperty) {
    visitJSFunctionDeclaration(functionProperty);
  }

  /**
   * Returns the innermost catch part still on the stack; because catch parts are popped before
   * their blocks are walked, a catch block never finds its own try.
   */
  private @Nullable TryCatchFlow findNearestTryWithCatch() {
    for (TryPartFlow target : myTryTargets) {
      if (target instanceof TryCatchFlow && !((TryCatchFlow)target).myCatchEntries.isEmpty()) {
        return (TryCatchFlow)target;
      }
    }
    return null;
  }

  /**
   * Callee and arguments are walked first. When the method name is accepted by isPushOrUnshiftName
   * and the method expression is narrowable, an array-modification instruction replaces the call
   * instruction; every other call adds a call instruction.
   */
  @Override
  public void visitJSCallExpression(@NotNull JSCallExpression node) {
    super.visitJSCallExpression(node);

    JSExpression methodExpression = node.getMethodExpression();
    if (methodExpression instanceof JSReferenceExpression) {
      String name = ((JSReferenceExpression)methodExpression).getReferenceName();
      if (TypeScriptTypeGuard.isPushOrUnshiftName(name) && JSTypeGuardChecker.isNarrowableReference(methodExpression)) {
        JSArrayModificationInstruction modification = new JSArrayModificationInstruction(
          myBuilder, node, methodExpression
        );
        myBuilder.addNodeAndCheckPending(modification);
        return;
      }
    }
    JSCallInstruction call = new JSCallInstruction(myBuilder, node);
    myBuilder.addNodeAndCheckPending(call);
  }

  /**
   * Cases by target: a plain reference records write for = or read-write for compound operators
   * after both sides are walked; a destructuring pattern walks the right side before the pattern,
   * so its reads precede the pattern's writes; an indexed target with = adds an
   * indexed-modification instruction when its qualifier is narrowable; anything else uses the
   * default walk.
   */
  @Override
  public void visitJSAssignmentExpression(@NotNull JSAssignmentExpression node) {
    JSDefinitionExpression defExpr = node.getDefinitionExpression();
    if (defExpr != null) {
      JSExpression expression = defExpr.getExpression();
      if (expression instanceof JSReferenceExpression) {
        super.visitJSAssignmentExpression(node);
        String name = defExpr.getQualifiedName();
        if (name != null) {
          Instruction instruction = node.getOperationSign() == JSTokenTypes.EQ ?
                                    writeAccess(node, name) :
                                    readWriteAccess(node, name);

          myBuilder.addNodeAndCheckPending(instruction);
          final PsiElement parent = node.getParent();
          // E.g. in if (x = next()) the assignment is the if's condition, so a read of x is added
          // right after the write.
          if (isReadParent(node, parent)) {
            myBuilder.addNode(readAccess(node, name));
          }
        }
      } else if (JSDestructuringUtil.isAssignmentPatternElement(expression)) {
        final JSExpression rOperand = node.getROperand();
        if (rOperand != null) {
          rOperand.accept(this);
        }
        expression.accept(this);
      } else if (expression instanceof JSIndexedPropertyAccessExpression &&
                 node.getOperationSign() == JSTokenTypes.EQ) {
        super.visitJSAssignmentExpression(node);

        JSExpression qualifier = ((JSIndexedPropertyAccessExpression)expression).getQualifier();
        if (JSTypeGuardChecker.isNarrowableReference(qualifier)) {
          JSIndexedModificationInstruction modification = new JSIndexedModificationInstruction(myBuilder, node, qualifier);
          myBuilder.addNodeAndCheckPending(modification);
        }
      }
      else {
        super.visitJSAssignmentExpression(node);
      }
    }
    else {
      super.visitJSAssignmentExpression(node);
    }
  }

  /**
   * The assigned value counts as used when the parent is any expression, the condition of a
   * condition owner, or a switch's switch expression.
   */
  private static boolean isReadParent(@NotNull JSExpression node, @Nullable PsiElement parent) {
    return parent instanceof JSExpression ||
           parent instanceof JSConditionOwner && ((JSConditionOwner)parent).getCondition() == node ||
           parent instanceof JSSwitchStatement && ((JSSwitchStatement)parent).getSwitchExpression() == node;
  }

  /**
   * The three access helpers differ only in the access kind recorded; name may be null.
   */
  private Instruction readAccess(@NotNull PsiElement element, @Nullable String name) {
    return new JSReadWriteInstruction(myBuilder, element, ReadWriteAccessDetector.Access.Read, name);
  }

  private Instruction writeAccess(@NotNull PsiElement element, @Nullable String name) {
    return new JSReadWriteInstruction(myBuilder, element, ReadWriteAccessDetector.Access.Write, name);
  }

  private Instruction readWriteAccess(@NotNull PsiElement element, @Nullable String name) {
    return new JSReadWriteInstruction(myBuilder, element, ReadWriteAccessDetector.Access.ReadWrite, name);
  }

  /**
   * Returns the started instruction so break, continue and try can add edges from it.
   */
  private @NotNull Instruction addNode(@NotNull PsiElement node) {
    return myBuilder.startNode(node);
  }

  /**
   * Only a bare or parenthesized true/false literal yields a fixed state, so a condition such as
   * !false stays UNKNOWN here.
   */
  private static @NotNull JSConditionInstruction.ConditionState evaluateCondition(@Nullable JSExpression conditionExpression) {
    if (conditionExpression == null) return JSConditionInstruction.ConditionState.UNKNOWN;
    final JSExpression condition = JSUtils.unparenthesize(conditionExpression);
    if (!(condition instanceof JSLiteralExpression) || !((JSLiteralExpression)condition).isBooleanLiteral()) {
      return JSConditionInstruction.ConditionState.UNKNOWN;
    }
    final Object value = ((JSLiteralExpression)condition).getValue();
    return value instanceof Boolean
           ? JSConditionInstruction.ConditionState.toCondition(((Boolean)value).booleanValue())
           : JSConditionInstruction.ConditionState.UNKNOWN;
  }

  /**
   * Replaces the entry hook so the first instruction is a JSEntryPointInstruction tied to the
   * scope; the assert rejects a start element that is not a JSControlFlowScope.
   */
  static final class JSInnerControlFlowBuilder extends ControlFlowBuilder {
    @Override
    protected void addEntryPointNode(PsiElement startElement) {
      assert startElement instanceof JSControlFlowScope;

      Instruction jsEntryInstruction = new JSEntryPointInstruction(this, null, (JSControlFlowScope)startElement);
      addNodeAndCheckPending(jsEntryInstruction);
    }
  }

  /**
   * One entry of myTryTargets, tied to its try statement; join routes an abrupt exit such as throw
   * or return into this part.
   */
  private static abstract class TryPartFlow {
    protected final @NotNull JSTryStatement myTryStatement;

    private TryPartFlow(@NotNull JSTryStatement node) {
      myTryStatement = node;
    }

    protected abstract void join(@NotNull Instruction fromInstruction, @NotNull ControlFlowBuilder builder);
  }

  /**
   * join sends flow only to the finally entry; the end instruction is where breaks, continues and
   * returns continue after the finally has run.
   */
  private static final class TryFinallyFlow extends TryPartFlow {
    private final @NotNull JSFinallyEntryInstruction myFinallyEntryInstruction;
    private final @NotNull JSFinallyEndInstruction myFinallyEndInstruction;

    private TryFinallyFlow(@NotNull JSTryStatement tryStatement,
                           @NotNull JSFinallyEntryInstruction finallyEntryInstruction,
                           @NotNull JSFinallyEndInstruction finallyBlockEndInstruction) {
      super(tryStatement);
      myFinallyEntryInstruction = finallyEntryInstruction;
      myFinallyEndInstruction = finallyBlockEndInstruction;
    }

    @Override
    protected void join(@NotNull Instruction fromInstruction,
                        @NotNull ControlFlowBuilder builder) {
      builder.addEdge(fromInstruction, myFinallyEntryInstruction);
    }
  }

  /**
   * join adds an edge to every catch entry; no single catch is chosen.
   */
  private static final class TryCatchFlow extends TryPartFlow {
    private final @NotNull List<JSCatchEntryInstruction> myCatchEntries;

    private TryCatchFlow(@NotNull JSTryStatement tryStatement, @NotNull List<JSCatchEntryInstruction> catchEntries) {
      super(tryStatement);
      myCatchEntries = catchEntries;
    }

    @Override
    protected void join(@NotNull Instruction fromInstruction, @NotNull ControlFlowBuilder builder) {
      for (JSCatchEntryInstruction catchEntryInstruction : myCatchEntries) {
        builder.addEdge(fromInstruction, catchEntryInstruction);
      }
    }
  }

  /**
   * Immutable pair; the ! handling pushes a new pair with the two swapped instead of changing one.
   */
  private static final class ConditionFlow {
    private final @NotNull Instruction myTrueInstruction;
    private final @NotNull Instruction myFalseInstruction;

    private ConditionFlow(@NotNull Instruction trueInstruction, @NotNull Instruction falseInstruction) {
      myTrueInstruction = trueInstruction;
      myFalseInstruction = falseInstruction;
    }
  }

  /**
   * endInstruction is the break target; continueInstruction is null for switches and labeled
   * non-loop statements.
   */
  private static final class BreakContinueFlow {

    private final @Nullable Instruction continueInstruction;
    private final @NotNull Instruction endInstruction;

    private BreakContinueFlow(@Nullable Instruction continueInstruction, @NotNull Instruction breakInstruction) {
      this.continueInstruction = continueInstruction;
      this.endInstruction = breakInstruction;
    }
  }
}
