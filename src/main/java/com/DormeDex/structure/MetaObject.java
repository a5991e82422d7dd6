package com.DormeDex.structure;

/***********************************************
 * holding meta data about dc:title and others *
 ***********************************************/
public class MetaObject {
		/**
		 * Name and content pair of one meta element; both start null.
		 */
		public String name;
		public String content;
	}
