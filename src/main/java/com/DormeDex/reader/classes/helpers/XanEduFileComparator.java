/*
 * Orders Collaborator objects by their lastModified text parsed with Utils.xanDateToDate, so an
 * ascending sort puts the earliest first. If parsing throws or gives null for either side, the
 * pair compares as equal.
 */
package com.DormeDex.reader.classes.helpers;

import com.DormeDex.reader.utils.Utils;

import java.util.Comparator;
import java.util.Date;

public class XanEduFileComparator implements Comparator<Collaborator>
{

    @Override
    public int compare(Collaborator obj1, Collaborator obj2)
    {
        try
        {
            Date d1 = Utils.xanDateToDate(obj1.lastModified);
            Date d2 = Utils.xanDateToDate(obj2.lastModified);

            return d1.compareTo(d2);
        } 
        catch (Exception e)
        {
            // unparseable dates are treated as equal
        }
        return 0;
    }

}
