/*
 * Compiles a command DSL string into a CollectorCommand. The DSL is split into a metadata section
 * and step sections, and the metadata is compiled first. Each step names a remote operation and a
 * parser; both compilers are looked up by name, and the remote operation's output type must equal
 * the parser's input type. The steps are then compiled in order as interrogation or monitoring
 * steps, depending on the metadata's command type. Each step's parser receives the variable keys
 * parsed by the step before it. The factory wires in a fixed set of remote operations and parsers,
 * and can swap one injected compiler in for every remote operation.
 */
package daldatix.collector.commands.dsl

import com.daldatix.TryHelper._
import daldatix.collector.GenericFailure
import daldatix.collector.commands._
import daldatix.collector.commands.dsl.parsing.awk.{ AwkParserDslCompiler, DaldatixAwkCompilerFactory }
import daldatix.collector.commands.dsl.parsing.datatree.types.json.{ JsonParserDslCompiler, JsonParserDslCompilerFactory }
import daldatix.collector.commands.dsl.parsing.datatree.types.snmp.{ SnmpParserDslCompiler, SnmpParserDslCompilerFactory }
import daldatix.collector.commands.dsl.parsing.datatree.types.xml.{ XmlParserDslCompiler, XmlParserDslCompilerFactory }
import daldatix.collector.commands.dsl.parsing.CollectorParserDslCompiler
import daldatix.collector.commands.dsl.remote.{ HttpOperationDslCompiler, RemoteOperationDslCompiler, SnmpOperationDslCompiler }
import daldatix.collector.commands.remote.{ RemoteOperation, SshOperation }

import scala.reflect.runtime.universe._
import scala.util.{Failure, Success, Try}

/**
 * Glues together all that is needed to compile the Collector command DSL into a [[CollectorCommand]].
 */
class CollectorCommandDslCompiler(
    dslParser: CollectorCommandDslParser,
    metadataCompiler: CollectorCommandMetadataDslCompiler,
    remoteOperationCompilers: Map[String, RemoteOperationDslCompiler[_]],
    parserCompilers: Map[String, CollectorParserDslCompiler[_]]) {

  /**
   * Each stage runs only if the one before it succeeded, so the first Failure is the result. The
   * type parameter A is never checked against the DSL; it only drives the casts further down.
   */
  def compile[A](dsl: String): Try[CollectorCommand] = {
    for {
      parsedDsl ← dslParser.parse(dsl)
      metadata ← metadataCompiler.compile(parsedDsl.metadataDsl)
      rawSteps ← toRawSteps[A](parsedDsl.stepsDsl)
      command ← buildCommand(metadata, rawSteps)
    } yield command
  }

  /**
   * An empty step list is rejected here. Otherwise every step is paired with its compilers, and
   * the results are collected into a single Try over all steps.
   */
  private def toRawSteps[A](stepsDsl: Seq[StepDsl]): Try[Seq[RawCollectorStep[A]]] = {
    if (stepsDsl.nonEmpty) {
      for {
        rawSteps ← stepsDsl.map(toRawStep(_)).flattenAttempts
      } yield rawSteps.asInstanceOf[Seq[RawCollectorStep[A]]]
    } else {
      Failure(new GenericFailure("No remote operations nor parsers were found in the command"))
    }
  }

  /**
   * The remote operation is looked up before the parser. If both names are unknown, only the
   * remote operation is reported.
   */
  private def toRawStep(dsl: StepDsl): Try[RawCollectorStep[_]] = remoteOperationCompilers.get(dsl.remoteOperationName) match {
    case Some(remoteCompiler) ⇒ {
      parserCompilers.get(dsl.parserName) match {
        case Some(parserCompiler) ⇒ toRawStep(dsl, remoteCompiler, parserCompiler)
        case None ⇒ Failure(new GenericFailure(s"Unknown parser: ${dsl.parserName}"))
      }
    }
    case None ⇒ Failure(new GenericFailure(s"Unknown remote operation: ${dsl.remoteOperationName}"))
  }

  private def toRawStep[A, B](dsl: StepDsl, remoteCompiler: RemoteOperationDslCompiler[A], parserCompiler: CollectorParserDslCompiler[B]): Try[RawCollectorStep[_]] = {
    // The two TypeTags are compared with =:=, and that check is what makes the cast of the parser
    // compiler to A sound. For example, the SSH compiler outputs String, so it only pairs with a
    // parser whose inputType is String.
    if (remoteCompiler.outputType.tpe =:= parserCompiler.inputType.tpe) {
      Success(
        RawCollectorStep[A](
          remoteCompiler = remoteCompiler,
          remoteDsl = dsl.remoteOperationDsl,
          parserCompiler = parserCompiler.asInstanceOf[CollectorParserDslCompiler[A]],
          parserDsl = dsl.parserDsl))
    } else {
      Failure(new GenericFailure(s"Output type (${remoteCompiler.outputType.tpe}) of remote operation (${dsl.remoteOperationName}) " +
        s"isn't compatible with input type (${parserCompiler.inputType.tpe}) of parser (${dsl.parserName})"))
    }
  }

  /**
   * The metadata is cast to the subtype that matches its commandType, so the two must agree.
   */
  private def buildCommand[A](metadata: CollectorCommandMetadata, rawSteps: Seq[RawCollectorStep[A]]): Try[CollectorCommand] = metadata.commandType match {
    case CollectorCommandType.Interrogation => {
      val commandName = metadata.name
      for {
        steps <- compileSteps(rawSteps, compileInterrogationStep[A](commandName))
      } yield CollectorInterrogationCommand(
        metadata.asInstanceOf[CollectorInterrogationCommandMetadata],
        steps)
    }
    case CollectorCommandType.Monitoring => {
      val commandName = metadata.name
      for {
        steps <- compileSteps(rawSteps, compileMonitoringStep[A](commandName))
      } yield CollectorMonitoringCommand(
        metadata.asInstanceOf[CollectorMonitoringCommandMetadata],
        steps)
    }
  }

  /**
   * The command name and the previous step's variable keys are passed to the parser so it can
   * refer to values parsed earlier.
   */
  private def compileInterrogationStep[A](commandName: String)(raw: RawCollectorStep[A], previousDynamicVariables: Set[String]): Try[CollectorInterrogationCommandStep[A]] = {
    for {
      remoteOperation <- raw.remoteCompiler.compile(raw.remoteDsl)
      parser <- raw.parserCompiler.compileInterrogationParser(commandName, raw.parserDsl, previousDynamicVariables)
    } yield CollectorInterrogationCommandStep(
      remote = remoteOperation,
      parser = parser)
  }

  private def compileMonitoringStep[A](commandName: String)(raw: RawCollectorStep[A], previousDynamicVariables: Set[String]): Try[CollectorMonitoringCommandStep[A]] = {
    for {
      remoteOperation <- raw.remoteCompiler.compile(raw.remoteDsl)
      parser <- raw.parserCompiler.compileMonitoringParser(commandName, raw.parserDsl, previousDynamicVariables)
    } yield CollectorMonitoringCommandStep(
      remote = remoteOperation,
      parser = parser)
  }

  private def compileSteps[A, S <: CollectorCommandStep[A]](
    rawSteps: Seq[RawCollectorStep[A]],
    compile: (RawCollectorStep[A], Set[String]) => Try[S]): Try[Seq[S]] = {
    // The steps are folded in order. The first step sees an empty key set, and each later step
    // sees only the keys of the step just before it, not all earlier steps. After a failure the
    // fold just carries that failure along. For example, if step 2 of 3 fails, step 3 is never
    // compiled and step 2's Failure is returned.
    rawSteps.foldLeft[Try[Seq[S]]](Success(Seq()))((acc, raw) => acc match {
      case Success(steps) ⇒ {
        val previousDynamicVariables = steps.lastOption.map(_.parser.parsedVariablesKeys).getOrElse(Set[String]())
        compile(raw, previousDynamicVariables).map(step ⇒ steps :+ step)
      }
      case nonSuccess ⇒ nonSuccess
    })
  }
}

/**
 * Holds a remote compiler and a parser compiler already checked to share type A, along with their
 * uncompiled DSL text.
 */
private case class RawCollectorStep[A](
  remoteCompiler: RemoteOperationDslCompiler[A],
  remoteDsl: String,
  parserCompiler: CollectorParserDslCompiler[A],
  parserDsl: String)

/**
 * The cache size is only passed to the XML parser factory.
 */
class CollectorCommandDslCompilerFactory(xmlParserCacheSize: Int) {

  /**
   * Creates a DSL compiler with all the supported parsers and remote operations
   * @param remoteOperationCompiler Injects a remote operation compiler that would override all remote operations
   *                                from factory.
   */
  def createFullCompiler(remoteOperationCompiler: Option[RemoteOperationDslCompiler[_]] = None): CollectorCommandDslCompiler = {
    // With an override, every operation name keeps its key but maps to the same injected compiler,
    // so name lookups still resolve.
    val remoteOperationCompilers = createRemoteOperationCompilers()
      .map { case (name, compiler) => name -> remoteOperationCompiler.getOrElse(compiler) }
      .toMap[String, RemoteOperationDslCompiler[_]]

    new CollectorCommandDslCompiler(
      new CollectorCommandDslParser(),
      new CollectorCommandMetadataDslCompiler(new YamlParser()),
      remoteOperationCompilers,
      createParserCompilers())
  }

  private def createRemoteOperationCompilers(): Map[String, RemoteOperationDslCompiler[_]] = {
    val sshCompiler = new RemoteOperationDslCompiler[String] {

      // SSH needs no compilation; the DSL text itself becomes the operation, and its output is
      // String.
      override def compile(dsl: String): Try[RemoteOperation] = Success(SshOperation(dsl))

      override def outputType: TypeTag[String] = typeTag[String]
    }

    val snmpCompiler = new SnmpOperationDslCompiler(new YamlParser())

    // Although declared as a def, it is evaluated once when the map below is built.
    def httpCompiler = new HttpOperationDslCompiler(new YamlParser())

    Map(
      RemoteOperationDslCompiler.SSH_OPERATION_NAME -> sshCompiler,
      SnmpOperationDslCompiler.OPERATION_NAME -> snmpCompiler,
      HttpOperationDslCompiler.OPERATION_NAME -> httpCompiler)
  }

  /**
   * Each call builds new parser compiler instances, keyed by each parser's PARSER_NAME.
   */
  private def createParserCompilers(): Map[String, CollectorParserDslCompiler[_]] = {
    Map(
      AwkParserDslCompiler.PARSER_NAME -> new AwkParserDslCompiler(DaldatixAwkCompilerFactory.create()),
      XmlParserDslCompiler.PARSER_NAME -> new XmlParserDslCompilerFactory().create(xmlParserCacheSize),
      JsonParserDslCompiler.PARSER_NAME -> new JsonParserDslCompilerFactory().create(),
      SnmpParserDslCompiler.PARSER_NAME -> new SnmpParserDslCompilerFactory().create())
  }

}
