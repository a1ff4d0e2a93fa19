/*
 * Builds a Logback pattern layout that maps the exception conversion words to prefixed converters,
 * adds censored and coloredLevel words, and sets a fixed output pattern.
 */
package com.daldatix.logging

import ch.qos.logback.classic.PatternLayout

class DaldatixLayout extends PatternLayout {
  setOutputPatternAsHeader(false)
  this.getDefaultConverterMap.put("ex", classOf[PrefixedThrowableProxyConverter].getName)
  this.getDefaultConverterMap.put("xEx", classOf[PrefixedExtendedThrowableProxyConverter].getName)
  this.getDefaultConverterMap.put("rEx", classOf[PrefixedRootCauseFirstThrowableProxyConverter].getName)
  this.getDefaultConverterMap.put("censored", classOf[SensitiveDataStrippingMessageConverter].getName)
  this.getDefaultConverterMap.put("coloredLevel", classOf[ColoredLevelConverter].getName)
  // Here rEx resolves to the prefixed root-cause-first converter mapped above, so stack traces
  // print after the message.
  setPattern("%coloredLevel [%d{ISO8601}] %c: %m%n%rEx")
}
