/*
 * Single-method contract that turns a String input into a value of the output type.
 */
package com.calnetra.parse;

public interface Parser<OutputType> {

	OutputType parse(String input);
}
