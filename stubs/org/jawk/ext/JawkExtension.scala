/*
 * Stands in for Jawk's extension interface `org.jawk.ext.JawkExtension`, which is not served under this name:
 * it is the served Jawk's own (`org.sentrysoftware:jawk`, `org.sentrysoftware.jawk.ext.JawkExtension`), so an
 * extension written against it runs in the served interpreter.
 */
package org.jawk.ext

trait JawkExtension extends org.sentrysoftware.jawk.ext.JawkExtension
