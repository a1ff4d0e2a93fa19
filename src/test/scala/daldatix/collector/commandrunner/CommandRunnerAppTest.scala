package daldatix.collector.commandrunner

import java.io.{ ByteArrayOutputStream, File }
import java.nio.charset.StandardCharsets.UTF_8
import java.nio.file.Files

import org.junit.Assert._
import org.junit.Test

class CommandRunnerAppTest {
  private val example = Seq("examples/filesystem-usage.ind", "examples/filesystem-usage-input.txt")

  /** Runs the app with a log file; gives the exit code, what it printed and what it logged. */
  private def run(args: String*): (Int, String, String) = {
    val log = File.createTempFile("runner", ".log")
    val out = new ByteArrayOutputStream
    val code = Console.withOut(out)(CommandRunnerApp.run(args ++ Seq("--log-file", log.getPath)))
    (code, out.toString("UTF-8"), new String(Files.readAllBytes(log.toPath), UTF_8))
  }

  private def file(text: String): String = {
    val f = File.createTempFile("runner", ".txt")
    Files.write(f.toPath, text.getBytes(UTF_8))
    f.getPath
  }

  private def command(kind: String, parsers: String*): String = file(
    s"#! META\nname: test\ndescription: d\ntype: $kind\n" + parsers.map(p => s"#! REMOTE::SSH\ncmd\n#! PARSER::JSON\n$p\n").mkString)

  @Test
  def runsTheExampleAndMatchesItsExpectedOutput(): Unit = {
    val (code, out, log) = run(example ++ Seq("--expected", "examples/filesystem-usage-expected.json"): _*)
    assertEquals(log, 0, code)
    val printed = new CommandRunnerDataSerializer().readOutput(out, 0)
    assertEquals("filesystem-usage", printed.commandName)
    assertTrue(out, out.contains(""""tags": { "metric": "filesystem.used.bytes","target": "/boot" },"""))
    assertTrue(out, out.contains(""""value": "2.68435456E8""""))
  }

  @Test
  def mismatchAndFailuresExitNonZero(): Unit = {
    val wrong = file(new String(Files.readAllBytes(new File("examples/filesystem-usage-expected.json").toPath), UTF_8)
      .replace("2.68435456E8", "1.0"))
    val (code, out, log) = run(example ++ Seq("--expected", wrong): _*)
    assertEquals(1, code)
    assertTrue(out, out.contains("2.68435456E8"))
    assertTrue(log, log.contains("Missing metric: {metric=filesystem.used.bytes, target=/boot} 1.0"))
    assertTrue(log, log.contains("Unexpected metric: {metric=filesystem.used.bytes, target=/boot} 2.68435456E8"))

    // A command with no META section
    val (badCode, badOut, badLog) = run(file("#! REMOTE::SSH\ncmd\n#! PARSER::JSON\n_tags:\n  os:\n    _value: $.os\n"), example(1))
    assertEquals(1, badCode)
    assertEquals("", badOut)
    assertTrue(badLog, badLog.contains("No metadata section found"))
  }

  @Test
  def inputSectionsFeedTheStepsInOrder(): Unit = {
    // No marker: the whole input is one section
    val os = command("interrogation", "_tags:\n  os:\n    _value: $.os")
    val (osCode, osOut, _) = run(os, file("""{"os": "linux"}"""), "--expected", file("""{"command": "test", "tags": {"os": "linux"}}"""))
    assertEquals(0, osCode)
    assertTrue(osOut, osOut.contains(""""tags": { "os": "linux" }"""))
    // Quotes, backslashes and line breaks in a tag are printed escaped
    val (_, quotedOut, _) = run(os, file("""{"os": "a \"b\" \\ c\nd"}"""))
    assertEquals(CommandRunnerOutput("test", daldatix.collector.commands.execution.InterrogationCommandExecutionResult(Map("os" -> "a \"b\" \\ c\nd"))),
      new CommandRunnerDataSerializer().readOutput(quotedOut, 0))

    // A section starts with the line after its marker
    val lines = file("#! META\nname: test\ndescription: d\ntype: interrogation\n#! REMOTE::SSH\ncmd\n#! PARSER::AWK\n" +
      """NR == 1 { setTag("first", $0) } END { setTag("lines", NR) }""")
    val (_, linesOut, _) = run(lines, file("#! INPUT({})\neth0\neth1\n"))
    assertTrue(linesOut, linesOut.contains(""""tags": { "first": "eth0","lines": "2" }"""))

    // The first step gives two values of "fs", so the second runs twice, on the next two sections
    val twoSteps = command("monitoring",
      "_dynamic_vars:\n  _dynamic:\n    fs:\n      _value: $.names[*]",
      "_metrics:\n  - _tags:\n      fs:\n        _value: $.fs\n    _value.double:\n      _value: $.used")
    val sections = Seq("""#! INPUT({})""", """{"names": ["/", "/var"]}""",
      """#! INPUT({"fs": "/"})""", """{"fs": "/", "used": 5}""",
      """#! INPUT({"fs": "/var"})""", """{"fs": "/var", "used": 7}""")
    val (code, out, log) = run(twoSteps, file(sections.mkString("\n")), "--verbose")
    assertEquals(log, 0, code)
    val metrics = new CommandRunnerDataSerializer().readOutput(out, 0).result
    assertEquals(out, 2, metrics.asInstanceOf[daldatix.collector.commands.execution.MonitoringCommandExecutionResult].metrics.size)
    assertTrue(out, out.contains(""""tags": { "fs": "/var" },"""))
    assertTrue(out, out.contains(""""value": "7.0""""))
    assertTrue(log, log.contains("DEBUG - Step 2 with Map(fs -> /var)"))

    // One section short
    val (shortCode, _, shortLog) = run(twoSteps, file(sections.take(4).mkString("\n")))
    assertEquals(1, shortCode)
    assertTrue(shortLog, shortLog.contains("No input section left for step 2"))
  }
}
