/*
 * Conditional operation that narrows under an assumption of true or false. Two operations are
 * inverse when they share a class, differ in assumption, wrap the identical previous operation and
 * pass checkOwnEquality; merging them gives back that previous operation.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import org.jetbrains.annotations.NotNull;

public abstract class JSConditionalTypeOperationBase extends JSChainedTypeOperationBase implements JSConditionalTypeOperation {
  final boolean myAssumeTrue;

  JSConditionalTypeOperationBase(@NotNull JSTypeOperation prev, boolean assumeTrue) {
    super(prev);
    myAssumeTrue = assumeTrue;
  }

  public final boolean isInverse(@NotNull JSTypeOperation op) {
    if (getClass() != op.getClass()) return false;

    JSConditionalTypeOperationBase rOp = (JSConditionalTypeOperationBase)op;
    if (myAssumeTrue == rOp.myAssumeTrue) return false;

    JSTypeOperation prev = getPrev();
    JSTypeOperation rPrev = rOp.getPrev();
    // Identity, not equals, on the previous operations.
    if (prev != rPrev) return false;

    return checkOwnEquality(op);
  }

  @NotNull
  public final JSTypeOperation mergeCondition() {
    return getPrev();
  }

  protected abstract boolean checkOwnEquality(@NotNull JSTypeOperation op);
}
