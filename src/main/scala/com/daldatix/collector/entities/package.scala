/*
 * A package-wide alias lets device identifiers be passed as plain strings.
 */
package com.daldatix.collector

package object entities {
  type DeviceUID = String
}
