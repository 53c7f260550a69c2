/*
 * Checks the type text that the command-line host prints for `typeof` at an offset in small
 * TypeScript and JavaScript sources. Each test builds a source string. typeAt writes it into the
 * test's temporary directory, runs Host.run with the file and the marker's character offset,
 * requires exit code 0, and returns what follows the last `': ` of the output. Tests that need
 * compiler options or library declarations first write a tsconfig.json or files under
 * node_modules/typescript/lib in that same directory. Assertions compare the exact printed
 * spelling, including spacing, quotes and union order.
 */
package com.intellij.lang.javascript.evaluation;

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
 * The start prints the type that the registered expression type provider evaluates at an offset.
 */
class JSExpressionTypeProviderTest {
  /**
   * JUnit injects a new empty directory for each test method, so a tsconfig.json or lib file
   * written by one test never reaches another. Within one test, files persist across typeAt calls.
   */
  @TempDir
  Path dir;

  /** The type text `typeof` prints for the expression or declaration that starts at the marker. */
  private String typeAt(String text, String marker) throws Exception {
    // The .ts name sets this apart from the a.js that the doc-comment test passes through the
    // three-argument overload.
    return typeAt("a.ts", text, marker);
  }

  /**
   * Files.writeString truncates, so each call replaces the whole file and later calls in one test
   * leave no leftovers. The offset is the first occurrence of the marker, so a marker must first
   * match where the wanted node starts. For example, "42" in text + "const n = 42;" lands on the
   * literal because the base text holds no earlier 42. A marker absent from the text gives offset
   * -1.
   */
  private String typeAt(String name, String text, String marker) throws Exception {
    Path file = Files.writeString(dir.resolve(name), text);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The arguments are the subcommand, the file path and the offset as a decimal string.
    String[] args = {"typeof", file.toString(), String.valueOf(text.indexOf(marker))};
    // The PrintStream autoflushes and encodes UTF-8, matching the decoding on the next line. A
    // non-zero exit fails the test before any parsing.
    assertEquals(0, Host.run(args, new PrintStream(out, true, StandardCharsets.UTF_8)));
    String line = out.toString(StandardCharsets.UTF_8).trim();
    // trim drops the trailing line break, so expected strings carry none. The +3 skips the quote,
    // colon and space.
    return line.substring(line.lastIndexOf("': ") + 3);
  }

  /**
   * Covers literal, union, generic-call, indexed-access, mapped and template-literal types. The
   * tsconfig.json written near the end exists only for the last assertion, because the earlier
   * ones ran before it was written.
   */
  @Test
  void typesOfExpressionsAndTypeNodes() throws Exception {
    // These are shared declarations. Several assertions append one more statement so that the
    // marker's first occurrence falls in the appended code.
    String text = """
      interface P { k: boolean; m: string }
      interface G<T> { y: T }
      declare const gi: G<number>;
      function id<T>(x: T): T { return x; }
      declare const tup: [string, number];
      class Cls { f: number = 1; }
      let u: string | number;
      const r = id("abc"), t = tup[1], inst = new Cls(), f = inst.f, gy = gi.y, c = [1, "x"] as const;
      let k: P['k'], mp: { [Q in keyof P]?: P[Q] }, tl: `pre-${"a" | "b"}`;
      """;
    // The offset is on the literal 42 itself, which prints as its literal type rather than number.
    assertEquals("42", typeAt(text + "const n = 42;", "42"));
    // "u: string" starts at the declared name u, so the declared union prints, with no spaces
    // around the bar.
    assertEquals("string|number", typeAt(text, "u: string"));
    // id<T> infers T from "abc". The const keeps the literal, so the type prints with its quotes.
    assertEquals("\"abc\"", typeAt(text, "r = id"));
    // A type parameter's constraint and default print together as <T extends object={}>, with no
    // spaces around the equals sign.
    assertEquals("<T extends object={}>(x: T) => T", typeAt(text + "function dflt<T extends object = {}>(x: T): T { return x; }", "dflt<"));
    // tup[1] indexes the second element of [string, number].
    assertEquals("number", typeAt(text, "t = tup"));
    // A new expression types as the instance, printed by the class name.
    assertEquals("Cls", typeAt(text, "inst = new"));
    assertEquals("number", typeAt(text, "f = inst"));
    // gi is G<number>, so the member y: T resolves with T = number.
    assertEquals("number", typeAt(text, "gy = gi"));
    // "sx;" first occurs in the appended access, not in the field "sx: T". Sub's base Ab<string>
    // substitutes T = string into the inherited field.
    assertEquals("string", typeAt(text + "class Ab<T> { sx: T; } class Sub extends Ab<string> {} new Sub().sx;", "sx;"));
    // After one element of [string, number], the array-pattern rest takes the remaining tuple,
    // [number].
    assertEquals("[number]", typeAt(text + "const [hd, ...tl] = tup;", "tl]"));
    // as const makes the literal a readonly tuple of the literal types 1 and "x".
    assertEquals("readonly [1, \"x\"]", typeAt(text, "c = ["));
    // The offset is at the indexed-access type node P['k'], which resolves to k's boolean.
    assertEquals("boolean", typeAt(text, "['k']"));
    // The mapped type over keyof P with ? prints as an object type with every property optional,
    // in P's declaration order.
    assertEquals("{k?: boolean, m?: string}", typeAt(text, "{ [Q"));
    // A template literal over a two-member union yields one string literal per member.
    assertEquals("\"pre-a\"|\"pre-b\"", typeAt(text, "`pre"));
    // Strict mode starts here, so only the following assertion runs under it.
    Files.writeString(dir.resolve("tsconfig.json"), "{\"compilerOptions\":{\"strict\":true}}");
    // Under strict, an optional parameter read in the body includes undefined. "ox;" picks the
    // read, not the parameter ox?.
    assertEquals("string|undefined", typeAt(text + "function opt(ox?: string) { ox; }", "ox;"));
  }

  /**
   * Covers types inferred from bodies and operators: string concatenation, async return wrapping,
   * arrow returns and object literals with methods.
   */
  @Test
  void sumsFunctionTypesAndObjectLiterals() throws Exception {
    String text = """
      function cat(a: number, b: string) { const sum = a + b; }
      async function g() { return 5; }
      const arrow = (x: number) => x * 2;
      function mk() { return { r: 1, area() { return 2; } }; }
      const obj = { a: 1, b: "two" }, made = mk();
      const lit = () => "s", pick = (c: boolean) => c ? 1 : 2, ls = lit(), ps = pick(true);
      """;
    // number + string in a + b yields string.
    assertEquals("string", typeAt(text, "sum ="));
    // "g()" first occurs at the async function's name. return 5 widens to number, and async wraps
    // it in Promise.
    assertEquals("() => Promise<number>", typeAt(text, "g()"));
    // The arrow's return x * 2 infers number, printed in arrow form with its parameter name.
    assertEquals("(x: number) => number", typeAt(text, "arrow ="));
    // mk() returns the object literal. The method prints as area(): number, and the literal 1
    // widens to number.
    assertEquals("{r: number, area(): number}", typeAt(text, "made ="));
    // Properties of a const object literal still widen: 1 to number and "two" to string.
    assertEquals("{a: number, b: string}", typeAt(text, "obj ="));
    // a call of an arrow widens a single literal it returns, as a return statement does, but keeps a union of them
    assertEquals("string", typeAt(text, "ls ="));
    // c ? 1 : 2 makes pick's return type 1|2. So pick(true) prints 1|2, unaffected by the true
    // argument.
    assertEquals("1|2", typeAt(text, "ps ="));
  }

  /** A function returning instances of several classes returns their nearest shared ancestor, or any where an interface is all one of them has. */
  @Test
  void returnedClassesGiveTheirCommonAncestor() throws Exception {
    String text = """
      interface I { i(): void; }
      class Base {}
      class A extends Base implements I { i() {} }
      class B extends Base {}
      class C implements I { i() {} }
      function ab(f: boolean) { if (f) return new A(); return new B(); }
      function bc(f: boolean) { if (f) return new B(); return new C(); }
      const rab = ab(true), rbc = bc(true);
      """;
    // A and B both extend Base, their nearest shared class, so the result is Base even though only
    // A implements I.
    assertEquals("Base", typeAt(text, "rab ="));
    // B and C share no class, and interface I, which C implements, is absent from B, so the result
    // falls to any.
    assertEquals("any", typeAt(text, "rbc ="));
  }

  /** Generic calls, callbacks and members of primitives and arrays, with the standard library's declarations there. */
  @Test
  void genericCallsCallbacksAndLibraryMembers() throws Exception {
    // Every library member the assertions below use (map, filter, toUpperCase, length, toFixed) is
    // declared in the lib file written next.
    Files.createDirectories(dir.resolve("node_modules/typescript/lib"));
    Files.writeString(dir.resolve("node_modules/typescript/lib/lib.es5.d.ts"), """
      interface Array<T> { length: number; [n: number]: T; map<U>(f: (value: T) => U): U[]; filter(p: (value: T) => boolean): T[]; }
      interface String { length: number; toUpperCase(): string; }
      interface Number { toFixed(d?: number): string; }
      """);
    String text = """
      function first<T>(xs: T[]): T { return xs[0]; }
      function apply<T>(f: () => T): T { return f(); }
      class Box<T> { constructor(public v: T) {} get(): T { return this.v; } }
      const bx: Box<number> = new Box<number>(3), nums: number[] = [1, 2];
      const f1 = first(["a", "b"]), a1 = apply(() => 5), m1 = [1, 2, 3].map(v => v.toFixed(1));
      const g1 = bx.get(), fl = nums.filter(w => w > 1), up = "abc".toUpperCase(), len = up.length;
      """;
    // first's T is inferred from the string array argument.
    assertEquals("string", typeAt(text, "f1 ="));
    assertEquals("number", typeAt(text, "a1 ="));
    // map's U comes from the callback's return v.toFixed(1), which is string per the Number
    // interface declared above, so the result is string[].
    assertEquals("string[]", typeAt(text, "m1 ="));
    // Inside the callback, v takes the element type number of [1, 2, 3] through map's parameter
    // (value: T).
    assertEquals("number", typeAt(text, "v.toFixed"));
    assertEquals("number", typeAt(text, "g1 ="));
    // filter returns T[] for nums: number[], whatever the predicate.
    assertEquals("number[]", typeAt(text, "fl ="));
    assertEquals("string", typeAt(text, "up ="));
    // up is string from toUpperCase, and length comes from the String interface in the lib file.
    assertEquals("number", typeAt(text, "len ="));
  }

  /** Array is declared in two lib files, each with its own T; a `this` return type is the receiver's. */
  @Test
  void libInterfaceMergedFromSeveralFilesAndThisReturnType() throws Exception {
    // Assertions depend on members from both lib files written below being merged onto one
    // Array<T>.
    Files.createDirectories(dir.resolve("node_modules/typescript/lib"));
    Files.writeString(dir.resolve("node_modules/typescript/lib/lib.es5.d.ts"), """
      interface Array<T> { [n: number]: T; map<U>(f: (value: T) => U): U[]; filter(p: (value: T) => boolean): T[]; reverse(): T[]; sort(): this; }
      interface Number { toFixed(d?: number): string; }
      interface String { length: number; }
      """);
    Files.writeString(dir.resolve("node_modules/typescript/lib/lib.es2015.core.d.ts"), """
      interface Array<T> { find(p: (value: T) => boolean): T | undefined; }
      """);
    String text = """
      const xs = [1, 2, 3].map(n => n.toFixed(2)), ys = ["a", "b"].filter(s => s.length > 0), nums = [3, 1];
      const [h] = [1, 2], rv = nums.reverse(), n0 = nums[0], srt = [3, 1].sort();
      class B { set(): this { return this; } }
      class C extends B {}
      const cs = new C().set().set();
      """;
    assertEquals("string[]", typeAt(text, "xs ="));
    // "n =>" first occurs in the map callback, where n takes number from the array literal.
    assertEquals("number", typeAt(text, "n =>"));
    assertEquals("string[]", typeAt(text, "ys ="));
    // h, the first element of a pattern over [1, 2], is number.
    assertEquals("number", typeAt(text, "h]"));
    assertEquals("number[]", typeAt(text, "rv ="));
    assertEquals("number", typeAt(text, "n0 ="));
    // sort(): this on a number array literal returns the receiver's type, number[].
    assertEquals("number[]", typeAt(text, "srt ="));
    // set() declared in B, called twice on a C, keeps C at each step rather than B.
    assertEquals("C", typeAt(text, "cs ="));
  }

  /** A getter read as a property, `satisfies`, and the rest of an object pattern. */
  @Test
  void gettersSatisfiesAndObjectRest() throws Exception {
    String text = """
      class B { get v(): string { return ""; } }
      interface I { self(): this; y: boolean }
      declare const i: I;
      const bv = new B().v, sat = { a: 1 } satisfies { a: number }, iy = i.self().y, sa = sat.a;
      const { a, ...rest } = { a: 1, b: "s" }, { x: { y, ...inner } } = { x: { y: 1, z: true } };
      """;
    assertEquals("string", typeAt(text, "bv ="));
    // satisfies checks against { a: number } but leaves the expression its own type, the literal's
    // widened {a: number}.
    assertEquals("{a: number}", typeAt(text, "sat ="));
    assertEquals("number", typeAt(text, "sa ="));
    assertEquals("boolean", typeAt(text, "iy ="));
    // "rest }" hits the rest binding. The object rest removes a, leaving {b: string}.
    assertEquals("{b: string}", typeAt(text, "rest }"));
    // The nested pattern under x removes y from {y, z}, leaving {z: boolean}.
    assertEquals("{z: boolean}", typeAt(text, "inner }"));
  }

  /** A rest variable has its type where it is read too: of an object pattern, of a typed parameter's pattern, of an array pattern. */
  @Test
  void restVariablesWhereTheyAreRead() throws Exception {
    // Written before any typeAt call, so strict mode and the Array declaration hold for every
    // assertion here.
    Files.writeString(dir.resolve("tsconfig.json"), "{\"compilerOptions\":{\"strict\":true}}");
    Files.createDirectories(dir.resolve("node_modules/typescript/lib"));
    Files.writeString(dir.resolve("node_modules/typescript/lib/lib.es5.d.ts"), "interface Array<T> { length: number; [n: number]: T; }");
    String text = """
      const { a, ...rest } = { a: 1, b: "s" };
      const r2 = rest;
      function fn({ a, ...r }: { a: number; b: string }) { return r; }
      const [h, ...tl] = [1, 2, 3];
      const t2 = tl;
      """;
    assertEquals("{b: string}", typeAt(text, "r2 ="));
    // "r; }" picks the return r in the body, typed from the annotated parameter's type minus a.
    assertEquals("{b: string}", typeAt(text, "r; }"));
    // The array rest of [1, 2, 3] after one element reads back through t2 as number[].
    assertEquals("number[]", typeAt(text, "t2 ="));
  }

  /** A pattern of `for...of` destructures the component type of what is iterated, also where the flow narrows it; a nested pattern is an element, typed by the outermost pattern's type. */
  @Test
  void destructuredForOfVariables() throws Exception {
    String text = """
      declare const pairs: [string | number, number][], objs: [{ a: string; b: number }, boolean][];
      for (const [pk, ...pr] of pairs) { if (typeof pk === "string") { pk; pr; } }
      for (const [{ a, b: bb }, bo] of objs) { bb; bo; }
      function f([[n1], s1]: [[number], string]) { n1; s1; }
      """;
    // The typeof guard narrows pk from string | number to string at this read.
    assertEquals("string", typeAt(text, "pk; "));
    // After the first element of [string | number, number], the rest is the tuple [number].
    assertEquals("[number]", typeAt(text, "pr; "));
    // bb is the renamed b of the object pattern nested in the for-of array pattern.
    assertEquals("number", typeAt(text, "bb; "));
    assertEquals("boolean", typeAt(text, "bo; "));
    // n1 is nested two levels deep in the parameter's pattern and is typed through [[number],
    // string].
    assertEquals("number", typeAt(text, "n1; "));
    assertEquals("string", typeAt(text, "s1;"));
  }

  /** A JavaScript file takes types from its doc comments: `@type` of a variable, `@template` of a function, `@typedef`. */
  @Test
  void jsDocTypesOfVariablesTemplatesAndTypedefs() throws Exception {
    // This text is passed as a.js through the three-argument typeAt, so its types come from the
    // doc comments.
    String text = """
      /** @type {string} */
      let label;
      const lb = label;
      /**
       * @template T
       * @param {T} v
       * @returns {T[]}
       */
      function wrap(v) { return [v]; }
      const wr = wrap("s");
      /** @typedef {{id: number, tags: string[]}} Rec */
      /** @param {Rec} r */ function tagsOf(r) { return r.tags; }
      """;
    assertEquals("string", typeAt("a.js", text, "lb ="));
    // @template T binds T to string from wrap("s"), and @returns {T[]} turns that into string[].
    assertEquals("string[]", typeAt("a.js", text, "wr ="));
    // "tags; }" finds r.tags inside tagsOf. r is typed by the @typedef Rec, whose tags is
    // string[].
    assertEquals("string[]", typeAt("a.js", text, "tags; }"));
  }

  /**
   * over(1) fails the first overload, since 1 isn't assignable to string, and matches the second.
   * over("s") matches the first. Neither result is the implementation's any.
   */
  @Test
  void overloadIsChosenByAssignabilityOfArguments() throws Exception {
    String text = """
      function over(x: string): string;
      function over(x: number): number;
      function over(x: any): any { return x; }
      const a = over(1), b = over("s");
      """;
    assertEquals("number", typeAt(text, "a ="));
    assertEquals("string", typeAt(text, "b ="));
  }

  /**
   * A conditional type on a naked type parameter is applied to each member of a union argument.
   */
  @Test
  void conditionalTypeDistributesOverUnion() throws Exception {
    String text = """
      type C<T> = T extends string ? "s" : "o";
      let u: C<string | number>, n: C<number>;
      type I = { [k: string]: string } extends { a: number } ? "s" : "o";
      let i: I;
      """;
    // C<string | number> splits into C<string> = "s" and C<number> = "o", joined as "s"|"o".
    assertEquals("\"s\"|\"o\"", typeAt(text, "C<string"));
    assertEquals("\"o\"", typeAt(text, "C<number>"));
    // I's check type is no type parameter, so nothing distributes. An index signature of string
    // values isn't assignable to {a: number}, which gives "o".
    assertEquals("\"o\"", typeAt(text, "I;"));
  }

  /** Mapped types over a key parameter and `infer`, written and from the standard library's declarations, under a tsconfig. */
  @Test
  void mappedTypesOverKeysAndInfer() throws Exception {
    Files.writeString(dir.resolve("tsconfig.json"), "{}");
    Files.createDirectories(dir.resolve("node_modules/typescript/lib"));
    // Pick, Record and ReturnType come only from this lib file, so the mapped and conditional
    // types used by the source are defined outside it.
    Files.writeString(dir.resolve("node_modules/typescript/lib/lib.es5.d.ts"), """
      type Pick<T, K extends keyof T> = { [P in K]: T[P]; };
      type Record<K extends keyof any, T> = { [P in K]: T; };
      type ReturnType<T extends (...args: any) => any> = T extends (...args: any) => infer R ? R : any;
      """);
    String text = """
      interface User { id: number; name: string }
      declare const pk: Pick<User, "name">, rc: Record<"a" | "b", number>, mk: { [P in keyof User]: boolean };
      const pkn = pk.name, rca = rc.a, mki = mk.id;
      type Ret<F> = F extends () => infer R ? R : never;
      function f() { return 1; }
      let r1: Ret<() => string>, r2: ReturnType<typeof f>;
      interface Mod { a?: number; readonly b: string }
      let sw: { [K in keyof Mod as K extends "a" ? "b" : "a"]: Mod[K] };
      """;
    // Pick<User, "name"> keeps only name, a string.
    assertEquals("string", typeAt(text, "pkn ="));
    // Record<"a" | "b", number> maps each key to number.
    assertEquals("number", typeAt(text, "rca ="));
    assertEquals("boolean", typeAt(text, "mki ="));
    // infer R captures the function type's return, string.
    assertEquals("string", typeAt(text, "Ret<() => string>"));
    assertEquals("number", typeAt(text, "ReturnType<typeof f>"));
    // The as clause swaps the names: a becomes "b" and b becomes "a", each keeping its source
    // property's modifiers. So b is optional number and a is readonly string.
    assertEquals("{b?: number, readonly a: string}", typeAt(text, "{ [K in"));
  }

  /**
   * Strict mode holds for every assertion here, which is what lets an optional chain keep
   * undefined.
   */
  @Test
  void enumMembersConstObjectsAndOptionalChains() throws Exception {
    Files.writeString(dir.resolve("tsconfig.json"), "{\"compilerOptions\":{\"strict\":true}}");
    String text = """
      enum Color { Red, Green }
      interface P { name?: { first: string } }
      declare const p: P, d: { a: string };
      const col = Color.Red, ro = { x: 1, y: { z: "s" } } as const, oc = p.name?.first, da = d?.a;
      let lc = Color.Green;
      """;
    // A const initialized with one enum member keeps that member's type, Color.Red.
    assertEquals("Color.Red", typeAt(text, "col ="));
    // A let widens the member to the whole enum.
    assertEquals("Color", typeAt(text, "lc ="));
    // as const makes every level readonly and keeps the literals 1 and "s".
    assertEquals("{readonly x: 1, readonly y: {readonly z: \"s\"}}", typeAt(text, "ro ="));
    // name is optional, so ?. may short-circuit and adds undefined.
    assertEquals("string|undefined", typeAt(text, "oc ="));
    // d is not optional, so d?.a stays string.
    assertEquals("string", typeAt(text, "da ="));
  }

  /** The standard library's `Awaited` unwraps a promise through its generic `then` and leaves a number; a rest `infer` takes a tuple. */
  @Test
  void awaitedOfLibraryPromisesAndRestInfer() throws Exception {
    Files.createDirectories(dir.resolve("node_modules/typescript/lib"));
    Files.writeString(dir.resolve("node_modules/typescript/lib/lib.es5.d.ts"), """
      interface Promise<T> { then<A = T, B = never>(onfulfilled?: ((value: T) => A | PromiseLike<A>) | undefined | null,
        onrejected?: ((reason: any) => B | PromiseLike<B>) | undefined | null): Promise<A | B>; }
      interface PromiseConstructor { resolve<T>(value: T): Promise<Awaited<T>>; }
      declare var Promise: PromiseConstructor;
      interface Array<T> { length: number; [n: number]: T; }
      type Awaited<T> = T extends null | undefined ? T : T extends object & { then(onfulfilled: infer F, ...args: infer _): any } ?
        F extends ((value: infer V, ...args: infer _) => any) ? Awaited<V> : never : T;
      """);
    String text = """
      async function run() { const w = await Promise.resolve(4); }
      type Ps<F> = F extends (...args: infer P) => any ? P : never;
      let aw: Awaited<Promise<string>>, ps: Ps<(a: string, b: number) => void>;
      """;
    // Promise.resolve(4) gives Promise<Awaited<number>>, and Awaited of a number ends at its last
    // branch T. await then unwraps the promise, so w is number.
    assertEquals("number", typeAt(text, "w ="));
    // Promise<string> is an object with then, whose first parameter F is a callback taking value:
    // string. So V is string, and Awaited<string> ends at T.
    assertEquals("string", typeAt(text, "Awaited<Promise"));
    // infer P in the rest-parameter position captures the whole parameter list as a tuple.
    assertEquals("[string, number]", typeAt(text, "Ps<(a"));
  }

  /**
   * Promise.all takes the overload of the later lib file; an array literal for a type parameter constrained by a tuple is a tuple,
   * and a mapped type over `keyof` a tuple or an array maps each element.
   */
  @Test
  void promiseAllOverTupleAndArray() throws Exception {
    Path lib = Files.createDirectories(dir.resolve("node_modules/typescript/lib"));
    Files.writeString(lib.resolve("lib.es5.d.ts"), """
      interface Promise<T> { then<A = T, B = never>(onfulfilled?: ((value: T) => A | PromiseLike<A>) | undefined | null,
        onrejected?: ((reason: any) => B | PromiseLike<B>) | undefined | null): Promise<A | B>; }
      interface Array<T> { length: number; [n: number]: T; }
      type Awaited<T> = T extends null | undefined ? T : T extends object & { then(onfulfilled: infer F, ...args: infer _): any } ?
        F extends ((value: infer V, ...args: infer _) => any) ? Awaited<V> : never : T;
      """);
    Files.writeString(lib.resolve("lib.es2015.iterable.d.ts"), """
      interface PromiseConstructor { all<T>(values: Iterable<T | PromiseLike<T>>): Promise<Awaited<T>[]>; }
      """);
    Files.writeString(lib.resolve("lib.es2015.promise.d.ts"), """
      interface PromiseConstructor { all<T extends readonly unknown[] | []>(values: T): Promise<{ -readonly [P in keyof T]: Awaited<T[P]> }>;
        resolve<T>(value: T): Promise<Awaited<T>>; }
      declare var Promise: PromiseConstructor;
      """);
    String text = """
      declare const ps: Promise<number>[];
      const all = Promise.all([Promise.resolve(1), Promise.resolve("a")]), arr = Promise.all(ps);
      """;
    // The literal fits T constrained by readonly unknown[] | [] as [Promise<number>,
    // Promise<string>]. The mapped type applies Awaited per element and -readonly drops readonly,
    // giving [number, string].
    assertEquals("Promise<[number, string]>", typeAt(text, "all ="));
    // ps is an array, not a tuple, so the result maps its element: Awaited<Promise<number>> is
    // number, giving number[].
    assertEquals("Promise<number[]>", typeAt(text, "arr ="));
  }

  /** Calls on the global values of the standard library's declarations, a type guard of one, and a dynamic import. */
  @Test
  void globalLibraryValuesAndDynamicImport() throws Exception {
    Files.createDirectories(dir.resolve("node_modules/typescript/lib"));
    Files.writeString(dir.resolve("node_modules/typescript/lib/lib.es5.d.ts"), """
      interface Math { max(...values: number[]): number; }
      declare var Math: Math;
      interface Promise<T> { then<R>(f: (value: T) => R): Promise<R>; }
      interface PromiseConstructor { resolve<T>(value: T): Promise<T>; }
      declare var Promise: PromiseConstructor;
      interface ObjectConstructor { keys(o: object): string[]; }
      declare var Object: ObjectConstructor;
      interface Array<T> { length: number; }
      interface ArrayConstructor { isArray(arg: any): arg is any[]; }
      declare var Array: ArrayConstructor;
      interface Date { getTime(): number; }
      interface DateConstructor { new (): Date; (): string; }
      declare var Date: DateConstructor;
      """);
    // mod.ts sits beside a.ts so that './mod' resolves. The asserted text names the module by this
    // file name.
    Files.writeString(dir.resolve("mod.ts"), "export default function make() { return 1; }\n");
    String text = """
      Math.max(1, 2);
      Promise.resolve(4).then(v => v * 2);
      Object.keys({ a: 1 });
      new Date();
      function f(x: string | number[]) { if (Array.isArray(x)) { x; } }
      import('./mod');
      """;
    // The expected number is Math.max's declared return type.
    assertEquals("number", typeAt(text, "(1, 2)"));
    // v is number from Promise<number>, and v * 2 is number, so then<R> gives Promise<number>.
    assertEquals("Promise<number>", typeAt(text, "(v =>"));
    assertEquals("string[]", typeAt(text, "({ a"));
    // new uses DateConstructor's construct signature returning Date, not the call signature
    // returning string.
    assertEquals("Date", typeAt(text, "new Date"));
    // The first "x; }" is inside the if block, where the guard arg is any[] narrows string |
    // number[] to number[].
    assertEquals("number[]", typeAt(text, "x; }"));
    assertEquals("typeof import(\"mod.ts\")", typeAt(text, "import("));
  }

  /** `new` of a generic class or a lib constructor takes the type arguments written or inferred from the arguments, through the construct signature they fit; members merged from another lib file take them too. */
  @Test
  void newOfGenericClassesAndLibraryConstructors() throws Exception {
    Files.createDirectories(dir.resolve("node_modules/typescript/lib"));
    Files.writeString(dir.resolve("node_modules/typescript/lib/lib.es5.d.ts"), """
      interface Array<T> { length: number; [n: number]: T; }
      interface ArrayConstructor { new (arrayLength?: number): any[]; new <T>(arrayLength: number): T[]; new <T>(...items: T[]): T[]; }
      declare var Array: ArrayConstructor;
      interface Set<T> { has(value: T): boolean; }
      interface SetConstructor { new <T = any>(values?: readonly T[] | null): Set<T>; }
      declare var Set: SetConstructor;
      """);
    Files.writeString(dir.resolve("node_modules/typescript/lib/lib.es2015.collection.d.ts"), """
      interface Map<K, V> { get(key: K): V | undefined; }
      interface MapConstructor { new (): Map<any, any>; new <K, V>(entries?: readonly (readonly [K, V])[] | null): Map<K, V>; }
      declare var Map: MapConstructor;
      """);
    Files.writeString(dir.resolve("node_modules/typescript/lib/lib.es2015.iterable.d.ts"), "interface Map<K, V> { keys(): K[]; }");
    String text = """
      class Box<T> { constructor(public value: T) {} get(): T { return this.value; } }
      const b1 = new Box<number>(1), b2 = new Box("s"), g2 = b2.get();
      const m = new Map<string, number>(), mv = m.get("a"), mk = m.keys(), st = new Set([1, 2]), arr = new Array<string>();
      """;
    assertEquals("Box<number>", typeAt(text, "b1 ="));
    // T is inferred from "s" and widened to string for the instance.
    assertEquals("Box<string>", typeAt(text, "b2 ="));
    assertEquals("string", typeAt(text, "g2 ="));
    assertEquals("Map<string, number>", typeAt(text, "m ="));
    // get returns V | undefined with V = number.
    assertEquals("number|undefined", typeAt(text, "mv ="));
    // keys comes from the Map<K, V> in the third lib file, still resolved with K = string.
    assertEquals("string[]", typeAt(text, "mk ="));
    // Set's T defaults to any but is inferred as number from the array argument.
    assertEquals("Set<number>", typeAt(text, "st ="));
    // Of the three construct signatures, only new <T>(...items: T[]) both takes a type argument
    // and accepts zero arguments, so T = string gives string[].
    assertEquals("string[]", typeAt(text, "arr ="));
  }

  /** for-of and spread take a type's `[Symbol.iterator]()` component, also of a class's or object literal's generator method, and the first of a Generator's or Iterator's type arguments. */
  @Test
  void forOfAndSpreadOfIterables() throws Exception {
    Files.createDirectories(dir.resolve("node_modules/typescript/lib"));
    Files.writeString(dir.resolve("node_modules/typescript/lib/lib.es5.d.ts"), """
      interface SymbolConstructor { readonly iterator: unique symbol; }
      declare var Symbol: SymbolConstructor;
      interface Array<T> { length: number; [n: number]: T; }
      interface Iterator<T, TReturn = any, TNext = any> { next(): { value: T | TReturn }; }
      interface Generator<T = unknown, TReturn = any, TNext = any> extends Iterator<T, TReturn, TNext> {}
      interface Map<K, V> { [Symbol.iterator](): Iterator<[K, V]>; keys(): Iterator<K, undefined>; }
      """);
    String text = """
      declare const md: Map<string, number>;
      function* gen() { yield 1; }
      for (const e of md) { e; }
      for (const gv of gen()) { gv; }
      const spread = [...md], ks = [...md.keys()];
      class Bag { *[Symbol.iterator]() { yield 1; } }
      const o = { *[Symbol.iterator]() { yield "x"; } };
      for (const oo of o) { oo; }
      const sp = [...new Bag()];
      """;
    // md's [Symbol.iterator]() returns Iterator<[K, V]> with K = string and V = number, so each
    // element is that tuple.
    assertEquals("[string, number]", typeAt(text, "e; }"));
    // gen yields 1, so the element is number, Generator's first type argument.
    assertEquals("number", typeAt(text, "gv; }"));
    assertEquals("[string, number][]", typeAt(text, "spread ="));
    // keys() is Iterator<K, undefined>. Only the first type argument, string, becomes the element.
    assertEquals("string[]", typeAt(text, "ks ="));
    // The object literal's generator method yields "x", and the element widens to string.
    assertEquals("string", typeAt(text, "oo; }"));
    // Spreading a Bag uses its class generator method, which yields 1, giving number[].
    assertEquals("number[]", typeAt(text, "sp ="));
  }

  /** An array is an Iterable and an ArrayLike of its elements, an array literal for a tuple the tuple of its elements; a call takes the overload of a group that fits its receiver's type arguments. */
  @Test
  void inferenceFromArraysToIterableAndArrayLike() throws Exception {
    String text = """
      interface Iterable<T> { x: T; }
      interface ArrayLike<T> { readonly length: number; readonly [n: number]: T; }
      interface ArrayConstructor { from<T>(it: Iterable<T> | ArrayLike<T>): T[]; from<T, U>(it: Iterable<T> | ArrayLike<T>, f: (v: T) => U): U[]; }
      declare var Array: ArrayConstructor;
      interface Map<K, V> { k: K; }
      interface MapConstructor { new <K, V>(iterable?: Iterable<readonly [K, V]> | null): Map<K, V>; }
      declare var Map: MapConstructor;
      interface Box<T> { put(v: T): T; put<U>(v: U): U[]; }
      declare const bx: Box<number>;
      const af = Array.from([1, 2]), mm = new Map([["a", 1]]), pu = bx.put("s");
      """;
    // [1, 2] fits Iterable<T> | ArrayLike<T>, and the one-argument from<T> gives T = number.
    assertEquals("number[]", typeAt(text, "af ="));
    // [["a", 1]] passed for Iterable<readonly [K, V]> is read as a tuple, so K = string and V =
    // number.
    assertEquals("Map<string, number>", typeAt(text, "mm ="));
    // bx is Box<number>, so put(v: T) with T = number rejects "s". The generic put<U> is chosen
    // with U = string, giving string[].
    assertEquals("string[]", typeAt(text, "pu ="));
  }
}
