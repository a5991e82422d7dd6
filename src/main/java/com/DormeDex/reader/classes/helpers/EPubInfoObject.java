package com.DormeDex.reader.classes.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.DormeDex.reader.XanEduReaderActivity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This object is shared about for uses imputed by its various initialization
 * object constructors.  
 *
 */
public class EPubInfoObject implements Serializable, Cloneable
{
    private static final long serialVersionUID = Long.parseLong( 
                EPubInfoObject.class.getName().hashCode() + "" );

    public EPubAgent mEPubAgent;
    public CollabNoteAgent mCollabAgent;
    public ArrayList<Collaborator> mCollabs;
    public ArrayList<Sticky> mStickys;

    @Override
    public EPubInfoObject clone()
    {
        EPubInfoObject retVal = null;
        try
        {
            retVal = (EPubInfoObject) super.clone();
        }
        catch( CloneNotSupportedException e )
        {
            // never happens...
        }
        return retVal;
    }

    /**
     * Rebuild the collaborator and sticky lists from the collab agent's notes
     * for the current pack.
     * @param ctx
     */
    public void reloadCollabs( XanEduReaderActivity ctx )
    {
        if( mCollabAgent == null 
         || mEPubAgent == null
         || ctx == null )
        {
            return;
        }
                    
        // set the preference for including this user into the display
        SharedPreferences sp = ctx.getSharedPreferences( "preferences", Context.MODE_PRIVATE );
        SharedPreferences.Editor ed = sp.edit();

        mCollabs.clear();
        mStickys.clear();

        ArrayList<Collaborator> allCollabs = mCollabAgent.getCollaboratorNotesForPack( mEPubAgent.getPackID() );

        if( !allCollabs.isEmpty() )
        {
            int stickyCount = 0;
            for( Collaborator collab : allCollabs )
            {
                mCollabs.add( collab );
                if( !sp.contains( collab.userGUID ) )
                {
                    ed.putBoolean( collab.userGUID, true );
                }
                
                for( XanNote n : collab.notes )
                {
                    if( n.isComment == true )
                    {
                        boolean isMine = false;
                        Sticky sticky = new Sticky( stickyCount++, n, isMine );
                        mStickys.add( sticky );
                    }
                }
            }
            
            // add the set the defaults for showing each collab to on so that the user can selectively
            // show the highlights, underlines & notes per collab
            if( ed != null )
            {
                ed.commit();
            }
        }

    }
}
