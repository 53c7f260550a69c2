/*
 * Runs the rearrange command of Host on TypeScript files and compares the printed text with the
 * expected member order.
 */
package com.intellij.lang.javascript.arrangement;

import com.intellij.idea.Host;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The start orders the members of TypeScript classes and interfaces through the registered rearranger by its
 * default rules: fields, the constructor, methods; static first, then by visibility.
 */
class TypeScriptRearrangerTest {
  @TempDir
  Path dir;

  @Test
  void ordersClassAndInterfaceMembers() throws Exception {
    // Members start out of order, so each rule has to move something: the instance method comes
    // first and the static field last.
    Path file = Files.writeString(dir.resolve("greeter.ts"), """
      class Greeter {
          greet(): string {
              return this.name;
          }
          private id = 1;
          constructor(private name: string) {
          }
          static create(): Greeter {
              return new Greeter("a");
          }
          static count = 0;
      }
      interface Shape {
          area(): number;
          name: string;
      }
      """);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    assertEquals(0, Host.run(new String[]{"rearrange", file.toString()}, new PrintStream(out, true, StandardCharsets.UTF_8)));
    // A blank line separates the field group, the constructor, each method and the two
    // declarations. The interface's property moves above its method.
    assertEquals("""
      class Greeter {
          static count = 0;
          private id = 1;

          constructor(private name: string) {
          }

          static create(): Greeter {
              return new Greeter("a");
          }

          greet(): string {
              return this.name;
          }
      }

      interface Shape {
          name: string;
          area(): number;
      }
      """, out.toString(StandardCharsets.UTF_8));
  }

  /** The comments right above a member move with it. */
  @Test
  void commentsAboveAMemberMoveWithIt() throws Exception {
    // Two line comments sit above the static field, with a blank line before them, so the whole
    // block has to move.
    Path file = Files.writeString(dir.resolve("cart.ts"), """
      class Cart {
          add(item: string) {}

          // Shared counter,
          // starts at zero.
          static count = 0;
      }
      """);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    assertEquals(0, Host.run(new String[]{"rearrange", file.toString()}, new PrintStream(out, true, StandardCharsets.UTF_8)));
    // The output has one blank line between the field and the method and none left above the
    // comments.
    assertEquals("""
      class Cart {
          // Shared counter,
          // starts at zero.
          static count = 0;

          add(item: string) {}
      }
      """, out.toString(StandardCharsets.UTF_8));
  }
}
