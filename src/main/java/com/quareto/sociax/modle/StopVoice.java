/*
 * Declares an empty public class with no fields or methods.
 */
package com.quareto.sociax.modle;

public class StopVoice {
}
