/*
 * Empty class with no fields or methods; only declares the type.
 */
package com.DormeDex.reader.classes.helpers;

public class NoteAdapter {
}
