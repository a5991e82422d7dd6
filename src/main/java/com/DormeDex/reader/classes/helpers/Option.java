/*
 * Holds a name, a data string and a path, and sorts options by name without regard to case.
 */
package com.DormeDex.reader.classes.helpers;

public class Option implements Comparable<Option>{
	private String _name;
	private String _data;
	private String _path;
	public Option(String n,String d,String p)
	{
		_name = n;
		_data = d;
		_path = p;
	}
	public String getName()
	{
		return _name;
	}
	public String getData()
	{
		return _data;
	}
	public String getPath()
	{
		return _path;
	}

	@Override
	public int compareTo(Option o) {
		// Throws IllegalArgumentException when this name is null; a null name on the other option
		// throws NullPointerException from toLowerCase.
		if(_name != null)
		{
			return _name.toLowerCase().compareTo(o.getName().toLowerCase()); 
		}
		else
		{
			throw new IllegalArgumentException();
		}
	}
}
