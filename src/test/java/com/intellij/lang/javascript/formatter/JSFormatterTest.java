package com.intellij.lang.javascript.formatter;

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
 * The start reformats a file through the registered formatter and the post-format passes, with the code style of a
 * settings file.
 */
class JSFormatterTest {
  @TempDir
  Path dir;

  @Test
  void reformatsWithCodeStyle() throws Exception {
    // The input has missing semicolons, a single-quoted string, an if/else without braces and a
    // comment line out of alignment.
    Path file = Files.writeString(dir.resolve("app.js"), """
      /**
          * Picks one.
       */
      function foo(x,y){
      if(x>y){return x}
      else return 'y'
      }
      var list=[1,2],obj={a:1};
      switch(list.length){case 0:foo();break}
      """);
    // With IF_BRACE_FORCE=3, the expected output gains braces around both if branches.
    Path settings = Files.writeString(dir.resolve("style.properties"), """
      JSCodeStyleSettings.FORCE_SEMICOLON_STYLE=true
      JSCodeStyleSettings.FORCE_QUOTE_STYlE=true
      JSCodeStyleSettings.SPACES_WITHIN_OBJECT_LITERAL_BRACES=true
      JavaScript.indent.INDENT_SIZE=2
      JavaScript.IF_BRACE_FORCE=3
      """);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    assertEquals(0, Host.run(new String[]{"format", file.toString(), settings.toString()}, new PrintStream(out, true, StandardCharsets.UTF_8)));
    // Besides the settings, the expected text realigns the comment, adds a blank line between the
    // function and the var statement, and splits the case onto its own lines.
    assertEquals("""
      /**
       * Picks one.
       */
      function foo(x, y) {
        if (x > y) {
          return x;
        } else {
          return "y";
        }
      }

      var list = [1, 2], obj = { a: 1 };
      switch (list.length) {
        case 0:
          foo();
          break;
      }
      """, out.toString(StandardCharsets.UTF_8));
  }

  /** The body after a header wrapped onto a second line is indented from the statement, not from the wrapped line. */
  @Test
  void bodyAfterWrappedHeaderIndentsFromTheStatement() throws Exception {
    Path file = Files.writeString(dir.resolve("wrapped.js"), """
      function g() {
      if (aaaa &&
      bbbb) {
      x();
      }
      }
      function f(a,
      b) {
      return a;
      }
      """);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    assertEquals(0, Host.run(new String[]{"format", file.toString()}, new PrintStream(out, true, StandardCharsets.UTF_8)));
    // bbbb takes one extra indent, level with x(). The second parameter of f aligns under the
    // first, just after "function f(".
    assertEquals("""
      function g() {
          if (aaaa &&
              bbbb) {
              x();
          }
      }

      function f(a,
                 b) {
          return a;
      }
      """, out.toString(StandardCharsets.UTF_8));
  }

  /** A type parameter default is spaced as an assignment; the later lines of a wrapped operation take one continuation indent. */
  @Test
  void typeParameterDefaultsAndWrappedOperations() throws Exception {
    Path file = Files.writeString(dir.resolve("shapes.ts"), """
      class Box<T=string> {}
      function wrap<T extends object={}>(v: T) {}
      type Shape =
      | Circle
      | Square;
      const total =
      price +
      tax +
      shipping;
      function cost() {
      return price +
      tax;
      }
      """);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    assertEquals(0, Host.run(new String[]{"format", file.toString()}, new PrintStream(out, true, StandardCharsets.UTF_8)));
    // Type parameter defaults get spaces around =. Union members and operands sit one indent below
    // their statement, and inside cost that is eight spaces, under return.
    assertEquals("""
      class Box<T = string> {}

      function wrap<T extends object = {}>(v: T) {}

      type Shape =
          | Circle
          | Square;
      const total =
          price +
          tax +
          shipping;

      function cost() {
          return price +
              tax;
      }
      """, out.toString(StandardCharsets.UTF_8));
  }

  @Test
  void reformatsTypeScriptAndJsx() throws Exception {
    Path file = Files.writeString(dir.resolve("list.tsx"), """
      interface Props{items:Array<string>}
      class List<T>extends Base<Props>{
      render(){
      return <ul>
      {this.props.items.map((item:string)=><li>{item}</li>)}
           </ul>
      }
      }
      """);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    assertEquals(0, Host.run(new String[]{"format", file.toString()}, new PrintStream(out, true, StandardCharsets.UTF_8)));
    // JSX children sit one indent inside ul, and the closing </ul> aligns with return.
    assertEquals("""
      interface Props {
          items: Array<string>
      }

      class List<T> extends Base<Props> {
          render() {
              return <ul>
                  {this.props.items.map((item: string) => <li>{item}</li>)}
              </ul>
          }
      }
      """, out.toString(StandardCharsets.UTF_8));
  }

  /** JavaScript parameter decorators parse into the parameter's attribute list and take the parameter decorator wrap. */
  @Test
  void wrapsJavaScriptParameterDecorators() throws Exception {
    Path file = Files.writeString(dir.resolve("foo.js"), """
      class Foo {
        foo(@ParamDecoratorExt @Deprecated prop1, @ParamDecoratorExt(property1) prop2) {}
      }
      """);
    // With this wrap setting, the expected text breaks after each decorator and after prop1 and
    // its comma, at the method's indentation.
    Path settings = Files.writeString(dir.resolve("style.properties"), "JSCodeStyleSettings.FUNCTION_PARAMETER_DECORATOR_WRAP=2\n");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    assertEquals(0, Host.run(new String[]{"format", file.toString(), settings.toString()}, new PrintStream(out, true, StandardCharsets.UTF_8)));
    assertEquals("""
      class Foo {
          foo(@ParamDecoratorExt
          @Deprecated
          prop1, @ParamDecoratorExt(property1)
          prop2) {}
      }
      """, out.toString(StandardCharsets.UTF_8));
  }

  /** An ActionScript CONFIG::debug block stands where a member or statement does, its brace on its line, its body one indent in. */
  @Test
  void conditionalCompileBlocksKeepTheirPlace() throws Exception {
    // The text is already in the expected shape, so the test asserts that format leaves it
    // unchanged.
    String text = """
      package {
      public class A {
          CONFIG::debug {
              public function t(): void {}
          }

          public function f(): void {
              CONFIG::debug {
                  trace("x");
              }
          }
      }
      }
      """;
    Path file = Files.writeString(dir.resolve("A.as"), text);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    assertEquals(0, Host.run(new String[]{"format", file.toString()}, new PrintStream(out, true, StandardCharsets.UTF_8)));
    assertEquals(text, out.toString(StandardCharsets.UTF_8));
  }

  /** A Flow variance sign ends the attribute list and stays joined to its property; a modifier before it keeps its space. */
  @Test
  void flowVarianceStaysJoined() throws Exception {
    Path file = Files.writeString(dir.resolve("variance.js"), """
      // @flow
      type T = { +id: number, -name: string };
      class P {
        static +x: number;
      }
      """);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    assertEquals(0, Host.run(new String[]{"format", file.toString()}, new PrintStream(out, true, StandardCharsets.UTF_8)));
    // The only changes are a blank line before the class and four-space indentation of static +x;
    // the variance signs stay joined to their names.
    assertEquals("""
      // @flow
      type T = { +id: number, -name: string };

      class P {
          static +x: number;
      }
      """, out.toString(StandardCharsets.UTF_8));
  }
}
