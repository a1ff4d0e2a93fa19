package com.daldatix.args

/**
  * Parser of program arguments
  */
trait ArgsParser[A] {
  /**
   * Callers must handle None, where no A is produced from the arguments.
   */
  def parseArgs(args: Seq[String]): Option[A]
}
