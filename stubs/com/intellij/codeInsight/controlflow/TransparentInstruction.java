// Stand-in for the host platform: an instruction that only joins or splits flow, marking a point of the code.
package com.intellij.codeInsight.controlflow;

import org.jetbrains.annotations.NotNull;

public interface TransparentInstruction extends Instruction {
  @NotNull String getMarkerId();
}
