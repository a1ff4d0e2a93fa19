package com.daldatix.logging

import ch.qos.logback.classic.pattern.ExtendedThrowableProxyConverter
import ch.qos.logback.classic.spi.IThrowableProxy

/**
 * %xEx (stack frames with their packaging data) with each line prefixed by "! ".
 */
class PrefixedExtendedThrowableProxyConverter extends ExtendedThrowableProxyConverter {
  override protected def throwableProxyToString(tp: IThrowableProxy): String =
    PrefixedThrowableProxyConverter.prefix(super.throwableProxyToString(tp))
}
