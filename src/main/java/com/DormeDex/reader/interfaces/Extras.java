/*
 * Holds twelve shared string constants, each equal to its own constant name in lower case, such as
 * PATH_LIST being "path_list", so callers can share one spelling of each string instead of
 * repeating literals.
 */
package com.DormeDex.reader.interfaces;

public interface Extras 
{
    public static final String PATH = "path";
    public static final String PATH_LIST = "path_list";
    public static final String CLASS_NAME = "class_name";
    public static final String TITLE = "title";
    public static final String AUTHOR = "author";
    public static final String TYPE = "type";
    public static final String ISBN = "isbn";
    public static final String IMAGE = "image";
    public static final String LANGUAGE = "language";
    public static final String PUBLISHER = "publisher";
    public static final String FONT_CHANGED = "font_changed";
    public static final String ID = "id";
}
