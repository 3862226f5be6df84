/*
 * Declares an empty public class with no fields or methods.
 */
package com.solvono.common.process.args;

public class ProcessTerminatedArgs
{
}
