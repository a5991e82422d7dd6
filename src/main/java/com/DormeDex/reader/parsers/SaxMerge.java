/*
 * Public class that declares no fields, constructors or methods.
 */
package com.DormeDex.reader.parsers;

public class SaxMerge {
}
