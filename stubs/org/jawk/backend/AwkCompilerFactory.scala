/*
 * Stands in for Jawk's `org.jawk.backend.AwkCompilerFactory`, which is not served under this name. It hands on
 * to the served Jawk (`org.sentrysoftware:jawk`, package `org.sentrysoftware.jawk`): the compiler it creates
 * parses a script to Jawk's tuples once, and each run of the program interprets those tuples in an interpreter
 * of its own, on the calling thread, with the extensions given to the factory.
 */
package org.jawk.backend

import java.io.{ByteArrayInputStream, ByteArrayOutputStream, PrintStream, StringReader}
import java.nio.charset.StandardCharsets.UTF_8

import org.jawk.ext.JawkExtension
import org.sentrysoftware.jawk.ExitException
import org.sentrysoftware.jawk.backend.AVM
import org.sentrysoftware.jawk.frontend.AwkParser
import org.sentrysoftware.jawk.intermediate.AwkTuples
import org.sentrysoftware.jawk.util.{AwkSettings, ScriptSource}

import scala.collection.JavaConverters._

class AwkCompilerFactory {
  /**
   * @param extensions the extensions every program may call, each by its keywords
   */
  def create(extensions: java.util.List[JawkExtension]): AwkCompiler = {
    val byKeyword = for {
      extension <- extensions.asScala
      keyword <- extension.extensionKeywords()
    } yield keyword -> (extension: org.sentrysoftware.jawk.ext.JawkExtension)
    new AwkCompiler(byKeyword.toMap.asJava)
  }
}

class AwkCompiler(extensions: java.util.Map[String, org.sentrysoftware.jawk.ext.JawkExtension]) {
  /**
   * Parses the named scripts, in order, into one program.
   *
   * @throws java.io.IOException or a RuntimeException naming the script and line when the code is not valid AWK
   */
  def compile(scripts: Seq[(String, String)]): AwkProgram = {
    val parser = new AwkParser(false, false, extensions)
    val sources = scripts.map { case (name, code) => new ScriptSource(name, new StringReader(code), false) }
    val syntaxTree = parser.parse(sources.asJava)
    val tuples = new AwkTuples
    // Jawk gives no tree for a script without code; its program does nothing.
    if (syntaxTree != null) {
      // Two passes tie function calls to the functions defined before and after them.
      syntaxTree.semanticAnalysis()
      syntaxTree.semanticAnalysis()
      syntaxTree.populateTuples(tuples)
      tuples.postProcess()
      parser.populateGlobalVariableNameToOffsetMappings(tuples)
    }
    new AwkProgram(tuples, extensions)
  }
}

class AwkProgram(tuples: AwkTuples, extensions: java.util.Map[String, org.sentrysoftware.jawk.ext.JawkExtension]) {
  /**
   * Interprets the program on the calling thread.
   *
   * @param input the program's standard input
   * @return what the program printed
   * @throws ExitException when the program exits with a status other than 0; a RuntimeException on a runtime error
   */
  def run(input: String): String = {
    val settings = new AwkSettings
    settings.setInput(new ByteArrayInputStream(input.getBytes(UTF_8)))
    val output = new ByteArrayOutputStream
    settings.setOutputStream(new PrintStream(output, true, UTF_8.name))
    val interpreter = new AVM(settings, extensions)
    try {
      interpreter.interpret(tuples)
    } catch {
      // Jawk reports every `exit` by this exception, also the successful one.
      case e: ExitException if e.getCode == ExitException.EXIT_CODE_OK =>
    } finally {
      interpreter.waitForIO()
    }
    output.toString(UTF_8.name)
  }
}
