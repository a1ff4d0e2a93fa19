package com.daldatix.logging

import ch.qos.logback.classic.pattern.RootCauseFirstThrowableProxyConverter
import ch.qos.logback.classic.spi.IThrowableProxy

/**
 * %rEx (the root cause first, then what wraps it) with each line prefixed by "! ".
 */
class PrefixedRootCauseFirstThrowableProxyConverter extends RootCauseFirstThrowableProxyConverter {
  override protected def throwableProxyToString(tp: IThrowableProxy): String =
    PrefixedThrowableProxyConverter.prefix(super.throwableProxyToString(tp))
}
