/*
 * Calls the host's jsx command on a tag offset and its scriptcontent command on an HTML file, then
 * checks the printed reports. The run helper builds the command line, asserts exit code 0 and
 * turns CRLF into LF. Thus the exact and suffix comparisons hold on either line ending.
 */
package com.intellij.lang.javascript.frameworks.jsx;

import com.intellij.idea.Host;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The start asks the registered JSX implementation about a tag and resolves the tag's namespace; it runs the registered
 * script content provider on the script of an HTML file.
 */
class JSXAndScriptContentTest {
  @TempDir
  Path dir;

  @Test
  void namespacedTag() throws Exception {
    // Traced offsets: the Lib variable spans 6-33, the class P spans 35-75, <this starts at 58 and
    // <Lib at 86.
    String text = "const Lib = {Forms: {Input() {}}};\nclass P { r() { return <this.Item/>; } }\nconst f = <Lib.Forms.Input value=\"1\"/>;\n";
    String out = run("jsx", Files.writeString(dir.resolve("form.jsx"), text), String.valueOf(text.indexOf("<Lib")));
    // Only Lib and Forms are listed as references; the weak component resolve returns the tag
    // element itself.
    assertEquals("""
      tag: JSX_XML_LITERAL_EXPRESSION 'Lib.Forms.Input' 86-114
      implementation: JSXEmptyImplementation
      namespace info: JSXNamespaceInfo(namespace=null, importSource=null)
      namespace import required: false
      component (weak resolve):
        element: JSX_XML_LITERAL_EXPRESSION 'Lib.Forms.Input' 86-114
      tag or component: JSX_XML_LITERAL_EXPRESSION 'Lib.Forms.Input' 86-114
      reference 'Lib' 87-90:
        resolves to VARIABLE 'Lib' 6-33
      reference 'Forms' 91-96:
        resolves to PROPERTY 'Forms' 13-32
      """, out);
    // The file written above is read again, not rewritten.
    String thisTag = run("jsx", dir.resolve("form.jsx"), String.valueOf(text.indexOf("<this")));
    // The this in the tag resolves to the enclosing class P.
    assertTrue(thisTag.endsWith("reference 'this' 59-63:\n  resolves to CLASS 'P' 35-75\n"), thisTag);
  }

  @Test
  void flowScript() throws Exception {
    String out = run("scriptcontent", Files.writeString(dir.resolve("page.html"), """
      <p>x</p><script type="Flow JS">let n: ?number = 1;</script><script type="text/plain">a</script>
      """));
    // The first script's content starts at 31 and is 19 characters long, and lexer offsets count
    // from its start.
    assertTrue(out.startsWith("script 31-50 type 'Flow JS'\nhighlighting lexer:\n  0-3 LET_KEYWORD 'let'\n"), out);
    assertTrue(out.contains("element type FLOW_EMBEDDED_CONTENT:\n  FLOW_EMBEDDED_CONTENT 0-19\n"), out);
    // MAYBE_TYPE 7-14 is the ?number annotation.
    assertTrue(out.contains("MAYBE_TYPE 7-14"), out);
    // A script of type text/plain gets no provider, and its report says so.
    assertTrue(out.endsWith("script 85-86 type 'text/plain': no script content provider\n"), out);
  }

  private static String run(String command, Path file, String... args) throws Exception {
    String[] line = new String[args.length + 2];
    line[0] = command;
    line[1] = file.toString();
    System.arraycopy(args, 0, line, 2, args.length);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    assertEquals(0, Host.run(line, new PrintStream(out, true, StandardCharsets.UTF_8)));
    return out.toString(StandardCharsets.UTF_8).replace("\r\n", "\n");
  }
}
