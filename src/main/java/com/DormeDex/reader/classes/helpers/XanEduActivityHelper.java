/*
 * Declares a public class with no fields, no written constructors and no methods.
 */
package com.DormeDex.reader.classes.helpers;

public class XanEduActivityHelper
{
}
