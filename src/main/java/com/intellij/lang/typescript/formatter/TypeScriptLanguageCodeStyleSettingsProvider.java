/*
 * Supplies the TypeScript page of the IDE's code style settings: the language it serves, a preview
 * snippet for each settings tab, default values, the indent editor, the custom settings holder and
 * the configurable UI. getCodeSample picks the preview text, and createFileFromText parses such
 * text as TypeScript with JSX so the preview can be built from a real tree. customizeSettings
 * decides which options each tab shows. It first adds the options shared with JavaScript through
 * JSLanguageCodeStyleSettingsProvider, then adds TypeScript-only ones stored on
 * TypeScriptCodeStyleSettings, the object createCustomSettings creates. Defaults come from the
 * same JavaScript helper, so both languages start from the same common values.
 */
package com.intellij.lang.typescript.formatter;

import com.intellij.application.options.IndentOptionsEditor;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.formatter.JSIndentOptionsEditor;
import com.intellij.lang.javascript.formatter.JSLanguageCodeStyleSettingsProvider;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.codeStyle.CodeStyleConfigurable;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CodeStyleSettingsCustomizable;
import com.intellij.psi.codeStyle.CodeStyleSettingsCustomizableOptions;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.codeStyle.CustomCodeStyleSettings;
import com.intellij.psi.codeStyle.LanguageCodeStyleSettingsProvider;
import com.intellij.util.ArrayUtilRt;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds no instance state; every method either returns a constant, builds a fresh object or
 * delegates to static helpers on the JavaScript provider, so calls can come in any order.
 */
public class TypeScriptLanguageCodeStyleSettingsProvider extends LanguageCodeStyleSettingsProvider {

  /**
   * Ties the provider to the plain TypeScript language, while createFileFromText parses samples
   * with the TYPESCRIPT_JSX dialect instead.
   */
  @Override
  @NotNull
  public Language getLanguage() {
    return JavaScriptSupportLoader.TYPESCRIPT;
  }

  /**
   * Maps a settings tab to its preview source; only the indent sample is written inline, and the
   * other three are the constants at the end of the class.
   */
  @Override
  public String getCodeSample(@NotNull final SettingsType settingsType) {
    final String sample;
    // Every enum value reaches a branch because default catches whatever is not named, so the
    // method never returns null.
    switch (settingsType) {
      case WRAPPING_AND_BRACES_SETTINGS:
        // The wrapping sample has long import lists, decorators, chained calls and long union and
        // object types, so each wrap option has something to act on.
        sample = WRAPPING_CODE_SAMPLE;
        break;
      case BLANK_LINES_SETTINGS:
        // The blank-lines sample contains an interface, so the two interface options added in
        // customizeSettings show a visible change.
        sample = BLANK_LINES_SAMPLE;
        break;
      // The indent preview is one call whose arguments are a string, an object literal and a
      // function expression holding a chained call, so both the continuation indent and the nested
      // block indent show up.
      case INDENT_SETTINGS:
        sample =
          "foo(\n        \"demo\",\n        {\n            title:\"Demo\",\n            width:100\n        },\n        function() {\n            object.firstCall({\n            a:'a',\n            b:'b'})\n            .secondCall();\n        }\n);";
        break;
      // Spacing has no case of its own and falls through to default, so any future settings type
      // also gets the spacing sample rather than null.
      case SPACING_SETTINGS:
      default:
        sample = SPACING_CODE_SAMPLE;

    }
    // Always one of four fixed strings; the same tab yields the same text on every call.
    return sample;
  }

  /**
   * Defaults are not set here but by the JavaScript provider's static helper, so changing the
   * shared defaults there changes TypeScript's too.
   */
  @Override
  protected void customizeDefaults(@NotNull CommonCodeStyleSettings commonSettings, @NotNull CommonCodeStyleSettings.IndentOptions indentOptions) {
    // Both the common settings and the indent options are passed through unchanged for the helper
    // to fill in.
    JSLanguageCodeStyleSettingsProvider.doCustomizeDefaults(commonSettings, indentOptions);
  }

  /**
   * Reuses the JavaScript indent editor but binds it to the TypeScript language, so the indent
   * page edits TypeScript's own indent options.
   */
  @Override
  public IndentOptionsEditor getIndentOptionsEditor() {
    return new JSIndentOptionsEditor(JavaScriptSupportLoader.TYPESCRIPT);
  }

  /**
   * Annotated nullable by the base contract, but this override always returns a new holder built
   * on the given settings container.
   */
  @Nullable
  @Override
  public CustomCodeStyleSettings createCustomSettings(@NotNull CodeStyleSettings settings) {
    // The holder carries the TypeScript-only fields that customizeSettings refers to by name, for
    // example SPACE_BEFORE_TYPE_COLON and UNION_TYPES_WRAP.
    return new TypeScriptCodeStyleSettings(settings);
  }

  /**
   * Builds the settings page from two containers, the stored base settings and the model settings
   * being edited, passing both through unchanged.
   */
  @NotNull
  @Override
  public CodeStyleConfigurable createConfigurable(@NotNull final CodeStyleSettings baseSettings, @NotNull final CodeStyleSettings modelSettings) {
    return new TypeScriptCodeStyleConfigurable(baseSettings, modelSettings);
  }

  /**
   * The preview samples include JSX (the ReactGreeter class returns a div element), which is why
   * the file is made with the TYPESCRIPT_JSX dialect rather than the language that getLanguage
   * reports.
   */
  @Nullable
  @Override
  public PsiFile createFileFromText(@NotNull final Project project, @NotNull final String text) {
    // The name "dummy" is only a label for an in-memory file; the two false flags turn off PSI
    // event tracking and copy marking for this throwaway tree.
    return PsiFileFactory.getInstance(project).createFileFromText("dummy", JavaScriptSupportLoader.TYPESCRIPT_JSX, text, false, false);
  }

  /**
   * Called once per tab; each call first adds the common JavaScript and TypeScript options, then
   * at most one branch below adds the TypeScript extras for that tab.
   */
  @Override
  public void customizeSettings(@NotNull final CodeStyleSettingsCustomizable consumer, @NotNull final SettingsType settingsType) {
    // Passing TypeScriptCodeStyleSettings as the class makes the shared custom options read and
    // write the TypeScript holder rather than the JavaScript one.
    JSLanguageCodeStyleSettingsProvider.addJSOrTSCommonSettings(consumer, TypeScriptCodeStyleSettings.class, settingsType);

    // Each custom option names a field of TypeScriptCodeStyleSettings by string, so renaming a
    // field there without updating the string here breaks the option.
    if (settingsType == SettingsType.SPACING_SETTINGS) {
      // Type-colon spacing goes in the generic "other" group; object-type braces, union types and
      // type assertions go in the "within" group; the class brace option goes in the "before left
      // brace" group.
      consumer.showCustomOption(TypeScriptCodeStyleSettings.class, "SPACE_BEFORE_TYPE_COLON", JavaScriptBundle.message("space.before.type.colon"),
                                CodeStyleSettingsCustomizableOptions.getInstance().SPACES_OTHER);
      consumer.showCustomOption(TypeScriptCodeStyleSettings.class, "SPACE_AFTER_TYPE_COLON", JavaScriptBundle.message("space.after.type.colon"),
                                CodeStyleSettingsCustomizableOptions.getInstance().SPACES_OTHER);
      consumer.showCustomOption(TypeScriptCodeStyleSettings.class, "SPACES_WITHIN_OBJECT_TYPE_BRACES",
                                JavaScriptBundle.message("spaces.within.object.type.braces"),
                                CodeStyleSettingsCustomizableOptions.getInstance().SPACES_WITHIN);
      // One field, SPACE_BEFORE_CLASS_LBRACE, controls the space before the left brace of a class,
      // interface or module alike, as its caption says.
      consumer.showCustomOption(TypeScriptCodeStyleSettings.class, "SPACE_BEFORE_CLASS_LBRACE",
                                JavaScriptBundle.message("space.before.class.interface.module.lbrace"),
                                CodeStyleSettingsCustomizableOptions.getInstance().SPACES_BEFORE_LEFT_BRACE);
      consumer.showCustomOption(TypeScriptCodeStyleSettings.class, "SPACES_WITHIN_UNION_TYPES",
                                JavaScriptBundle.message("spaces.within.union.and.intersection"),
                                CodeStyleSettingsCustomizableOptions.getInstance().SPACES_WITHIN);
      consumer.showCustomOption(TypeScriptCodeStyleSettings.class, "SPACE_WITHIN_TYPE_ASSERTION",
                                JavaScriptBundle.message("spaces.within.type.assertion"),
                                CodeStyleSettingsCustomizableOptions.getInstance().SPACES_WITHIN);
    }
    else if (settingsType == SettingsType.WRAPPING_AND_BRACES_SETTINGS) {
      // Wrap options pass a null group and supply WRAP_OPTIONS together with WRAP_VALUES, so the
      // option appears as its own wrapping entry with a choice of modes instead of a checkbox.
      consumer.showCustomOption(TypeScriptCodeStyleSettings.class, "UNION_TYPES_WRAP", JavaScriptBundle
                                  .message("js.wrap.settings.union.and.intersection.types"), null, CodeStyleSettingsCustomizableOptions.getInstance().WRAP_OPTIONS,
                                CodeStyleSettingsCustomizable.WRAP_VALUES);
      // Object type literals get their own wrap mode, kept apart from the shared JavaScript wrap
      // settings for object literals.
      consumer.showCustomOption(TypeScriptCodeStyleSettings.class, "OBJECT_TYPES_WRAP", JavaScriptBundle
                                  .message("js.wrap.settings.object.types"), null, CodeStyleSettingsCustomizableOptions.getInstance().WRAP_OPTIONS,
                                CodeStyleSettingsCustomizable.WRAP_VALUES);

      // No option arrays are passed, so this is a plain checkbox captioned "align", placed in a
      // group titled like the union type wrap entry above, which puts it under that heading.
      consumer.showCustomOption(TypeScriptCodeStyleSettings.class, "ALIGN_UNION_TYPES", JavaScriptBundle
                                  .message("js.code.style.align.caption"), JavaScriptBundle.message("js.wrap.settings.union.and.intersection.types"));
    }
    else if (settingsType == SettingsType.BLANK_LINES_SETTINGS) {
      // Only names of standard options are passed here; the list gets exactly these two interface
      // entries on top of whatever the common call already showed.
      List<String> blankLinesOptions = new ArrayList<String>();
      blankLinesOptions.add("BLANK_LINES_AROUND_FIELD_IN_INTERFACE");
      blankLinesOptions.add("BLANK_LINES_AROUND_METHOD_IN_INTERFACE");
      // The list is turned into a String array because showStandardOptions takes the names as
      // varargs.
      consumer.showStandardOptions(ArrayUtilRt.toStringArray(blankLinesOptions));
    }
  }

  /**
   * Spacing preview covering type annotations with colons, generic type arguments, an object type
   * in a destructured parameter, union and intersection types, JSX, generator functions, rest
   * destructuring and the ordinary statements that the shared JavaScript spacing options act on.
   */
  private static final String SPACING_CODE_SAMPLE = "import {Component} from 'react'\n" +
                                                    "module Greetings {\n"+
                                                    "    export abstract class Greeter<T> {\n" +
                                                    "        greetNTimes(to, {from, times}: { from: string[], times: number }) {\n" +
                                                    "            return range(times).map(item => this.greet(to, from))\n" +
                                                    "        }\n" +
                                                    "\n" +
                                                    "        abstract greet(to: string, from: string[]): T\n" +
                                                    "    }\n" +
                                                    "\n" +
                                                    "    export class ConsoleGreeter extends Greeter<string> {\n" +
                                                    "        greet(to: string, from: string[]): string {\n" +
                                                    "            return `Hello, ${to} from ${from.join(',')}`\n" +
                                                    "        }\n" +
                                                    "    }\n" +
                                                    "\n" +
                                                    "    export class ReactGreeter extends Greeter<JSX.Element> {\n" +
                                                    "        greet(to, from): JSX.Element {\n" +
                                                    "            return (<div className=\"greeting\">\n" +
                                                    "                Hello, {to} from\n" +
                                                    "                {from.map(name => <Name>{name}</Name>)}\n" +
                                                    "            </div>)\n" +
                                                    "        }\n" +
                                                    "    }\n" +
                                                    "\n" +
                                                    "   type Season = Winter | Spring | Summer | Autumn;\n" +
                                                    "\n" +
                                                    "   type Foobar = \n" +
                                                    "            { foo: string } \n" +
                                                    "            & { bar: number }\n" +
                                                    "\n" +
                                                    "   var g:Greetings.ReactGreeter = new ReactGreeter()\n" +
                                                    "\n" +
                                                    "   function *fibonacci(current = 1, next = 1) {\n" +
                                                    "       yield current;\n" +
                                                    "       yield *fibonacci(next, current + next);\n" +
                                                    "   }\n" +
                                                    "\n" +
                                                    "   let [first, second, ...rest] = take(fibonacci(), 10)\n"+
                                                    "\n" +
                                                    "function foo(x,y,z) {\n" +
                                                    "    var i = 0;\n" +
                                                    "    var x = {0:\"zero\",1:\"one\"};\n"+
                                                    "    var a = [0,1,2];\n" +
                                                    "    var foo = function () {}\n" +
                                                    "    var asyncFoo = async (x, y, z) => { }\n" +
                                                    "    var v = x.map( s => s.length );\n" +
                                                    "    if (!i > 10) {\n" +
                                                    "        for (var j = 0; j < 10; j++) {\n" +
                                                    "            switch (j) {\n" +
                                                    "                case 0:\n" +
                                                    "                    value = \"zero\";\n" +
                                                    "                    break;\n" +
                                                    "                case 1:\n" +
                                                    "                    value = \"one\";\n" +
                                                    "                    break;\n" +
                                                    "            }\n" +
                                                    "            var c = j > 5 ? \"GT 5\" : \"LE 5\";\n" +
                                                    "        }\n" +
                                                    "    } else {\n" +
                                                    "        var j = 0;\n" +
                                                    "        try {\n" +
                                                    "            while (j < 10) {\n" +
                                                    "                if (i == j || j > 5) {\n" +
                                                    "                    a[j] = i + j * 12;\n" +
                                                    "                }\n" +
                                                    "                i = (j << 2) & 4;\n" +
                                                    "                j++;\n" +
                                                    "            }\n" +
                                                    "            do {\n" +
                                                    "                j--;\n" +
                                                    "            } while (j > 0)\n" +
                                                    "        } catch (e) {\n" +
                                                    "            alert(\"Failure: \" + e.message);\n" +
                                                    "        } finally {\n" +
                                                    "            reset(a,i);\n" +
                                                    "        }\n" +
                                                    "    }\n" +
                                                    "}}\n";


  /**
   * Wrapping preview; besides the shared JavaScript constructs it has class, method, field and
   * parameter decorators, a long implements list, and closing union, enum and object type lines
   * long enough for the TypeScript wrap options to take effect.
   */
  private static final String WRAPPING_CODE_SAMPLE = "import {Component} from 'react'\n"+
                                                     "import {Rx} from 'rxjs/Observable'\n"+
                                                     "import {property1, property2, property3} from './myModule.js'\n"+
                                                     "\n"+
                                                     "@ClassDecorator(param1, param2)\n"+
                                                     "@ClassDecoratorExt\n"+
                                                     "class Foo extends BarComponent implements BazService, QuuxProvider {\n" +
                                                     "\n" +
                                                     "    @MethodDecorator(param1) @MethodDecoratorExt\n"+
                                                     "    foo(@ParamDecoratorExt @Deprecated prop1, @ParamDecoratorExt(property1) prop2) {}\n"+
                                                     "\n"+
                                                     "    @FieldDecorator\n"+
                                                     "    @FieldDecoratorExt\n"+
                                                     "    field1 = 1;\n" +
                                                     "}\n" +
                                                     "\n" +
                                                     "function buzz() { return 0; }\n" +
                                                     "var x = 1, y = 2, foregroundColor = 'transparent', highlightColor = 'lime', font = 'Arial';\n"+
                                                     "/*\n"+
                                                     " Multiline\n"+
                                                     "   C-style\n"+
                                                     "     Comment\n"+
                                                     " */\n"+
                                                     "var myLink  = {img: \"btn.gif\"},\n"+
                                                     "    local   = true,\n"+
                                                     "    initial = -1;\n"+
                                                     "width = 400\n" +
                                                     "height = 300\n"+
                                                     "\n"+
                                                     "var foo = {\n"+
                                                     "    numbers:['one', 'two', 'three', 'four', 'five', 'six'],\n"+
                                                     "    data : {a:{id: 123, type: \"String\", isAvailable: true},\n" +
                                                     "b:{id: 456, type:\"Int\"}},\n" +
                                                     "// fBar : function (x,y);\n"+
                                                     "    fOne:function(a, b, c, d, e, f, g, h) {\n" +
                                                     "        var x = a + b + c + d + e + f + g + h;\n" +
                                                     "        fTwo(a, b, c, fThree(d, e, f, g, h));\n" +
                                                     "        var z = a == 'Some string' ? 'yes' : 'no';\n" +
                                                     "        z = a == 10 ? 'yes' : 'no';\n" +
                                                     "        var colors = ['red', 'green', 'blue', 'black', 'white', 'gray'];\n" +
                                                     "        for (j = 0; j < 2; j ++) i = a;" +
                                                     "        for (var i = 0; i < colors.length; i++)\n" +
                                                     "             var colorString = this.numbers[i];\n" +
                                                     "    },\n" +
                                                     "\n"+
                                                     " chainedCallSample: function(a,b,c,d,e,f) {\n"+
                                                     "        chainRoot.firstCall(a,b,c,d,e,f,g).secondCall(a,b,c,d).thirdCall(a,b,c,d).fourthCall().q(a).r(a,b).s();\n"+
                                                     "        chainRoot.x().y()\n"+
                                                     "        .z();" +
                                                     "     },\n"+
                                                     " callArgumentsSample: function () {\n"+
                                                     "    this.fTwo(\"one\", \"two\", \"three\", \"four\");\n"+
                                                     "    this.fThree({\n"+
                                                     "      strA: 'a',\n"+
                                                     "      strB: 'b',\n"+
                                                     "      strC: 'c',\n"+
                                                     "      strD: 'd'\n"+
                                                     "    }, 'strE');\n"+
                                                     "    [1, 2, 3].reduce(function (previousValue, currentValue) {\n"+
                                                     "      return previousValue + currentValue;\n"+
                                                     "    }, 10);\n"+
                                                     "  },\n" +
                                                     "    /**\n" +
                                                     "     * Function JSDoc. Long lines can be wrapped with 'Comments'/'Wrap at right margin' option\n" +
                                                     "     * @param {string} a Parameter A description.\n" +
                                                     "     * @param {string} b Parameter B description. Can extend beyond the right margin.\n" +
                                                     "     */\n" +
                                                     "    fTwo:function(a, b, c, d) {\n" +
                                                     "        foo(a, b, c, d); // Line comment which can be wrapped if long.\n" +
                                                     "        if (true)\n" +
                                                     "            return c;\n" +
                                                     "        if (a == 'one' && (b == 'two' || c == 'three')) {\n" +
                                                     "            return a + b + c + d;\n" +
                                                     "        } else return strD;\n" +
                                                     "        if (a == 'one') {\n" +
                                                     "            return 1;\n" +
                                                     "        }\n" +
                                                     "        else if(a == 'two') {\n" +
                                                     "            return 2;\n" +
                                                     "        }\n" +
                                                     "        var number = -10;\n" +
                                                     "        while (x < 0) {\n" +
                                                     "            number = number + 1;\n" +
                                                     "        }\n" +
                                                     "        do {\n" +
                                                     "            number = number + 1;\n" +
                                                     "        } while (number < 10);\n" +
                                                     "        return d;\n" +
                                                     "    },\n" +
                                                     "\n" +
                                                     "    fThree:function({strA, strB, strC, strD}, strE) {\n" +
                                                     "        var number = prompt(\"Enter a number:\", 0);\n" +
                                                     "        switch (number) {\n" +
                                                     "            case 0 :\n" +
                                                     "                alert(\"Zero\");\n" +
                                                     "                break;\n" +
                                                     "            case 1:\n" +
                                                     "                alert(\"One\");\n" +
                                                     "                break;\n" +
                                                     "        }\n" +
                                                     "        try {\n" +
                                                     "            a[2]= 10;\n" +
                                                     "        }\n" +
                                                     "        catch(e) {\n" +
                                                     "            alert(\"Failure: \" + e.message);\n" +
                                                     "        }\n" +
                                                     "        return strA + strB + strC + strD + strE;\n" +
                                                     "    }\n" +
                                                     "};\n" +
                                                     "type Season = Winter | Spring  | Summer | Autumn\n" +
                                                     "enum Seasons { Winter, Spring, Summer, Autumn }\n" +
                                                     "type Winter = { snowflakesAmount: number; averageTemperature: number; didGrinchStealChristmas: boolean}";

  /**
   * Blank-lines preview: class fields next to methods, a nested function, two blank lines in a row
   * that the keep-blank-lines limit can collapse, and an interface with two fields and one method
   * for the interface-specific options.
   */
  private static final String BLANK_LINES_SAMPLE = "/**\n" +
                                                   " * This is a sample file\n" +
                                                   " */\n" +
                                                   "import {Component} from 'React'\n" +
                                                   "import {add, subtract} from 'utils';\n" +
                                                   "class Foo {\n" +
                                                   "    field1 = 1;\n" +
                                                   "    field2 = 2;\n" +
                                                   "    foo() {\n" +
                                                   "        console.log('foo')\n" +
                                                   "    }\n" +
                                                   "    static bar() {\n" +
                                                   "        function hello(n) {\n" +
                                                   "            console.log('hello ' + n)\n" +
                                                   "        }\n" +
                                                   "        var x = 1;\n" +
                                                   "\n" +
                                                   "\n" +
                                                   "        while (x < 10) {\n" +
                                                   "            hello(x)\n" +
                                                   "        }\n" +
                                                   "    }\n" +
                                                   "}\n" + "interface IFoo {\n" +
                                                   "    field: number\n" +
                                                   "    field2: number\n" +
                                                   "    foo(): void;\n" +
                                                   "}\n";
}
