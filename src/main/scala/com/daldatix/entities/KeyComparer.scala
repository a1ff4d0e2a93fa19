/*
 * Turns a key into another value of the same type; the string implementation lowercases it.
 */
package com.daldatix.entities

trait KeyComparer[A] {
  def compare(k: A): A
}
