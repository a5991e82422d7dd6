/*
 * Declares an empty public class with no fields or methods.
 */
package com.DormeDex.reader.classes;

public class XanEduPdfView
{
}
