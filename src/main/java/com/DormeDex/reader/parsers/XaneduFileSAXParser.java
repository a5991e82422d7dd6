/*
 * Reads note XML with a SAX handler and fills either a Collaborator passed in by the caller or a
 * local list of notes, along with an uber note text and its date. Each public parse method stores
 * its inputs in fields, creates a fresh XanNote and registers this object as the XMLReader's
 * content handler, so startElement, characters and endElement all work on that shared state.
 * startElement raises a per-element flag and resets its target to "", characters appends text
 * while the flag is up, and endElement lowers it. Attributes of an href element are held until
 * that href ends, so every note inside it takes that chapter path and title. The instance keeps
 * its fields between calls, and _notes is never cleared, so a reused instance also returns notes
 * from earlier parses.
 */
package com.DormeDex.reader.parsers;

import android.util.Log;
import android.util.Pair;

import com.DormeDex.account.classes.XanCredentials;
import com.DormeDex.model.XanModel;
import com.DormeDex.reader.classes.helpers.Collaborator;
import com.DormeDex.reader.classes.helpers.XanNote;
import com.DormeDex.reader.interfaces.Constants;
import com.DormeDex.reader.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XaneduFileSAXParser extends DefaultHandler
{

   /**
    * Log tag used for every message in this handler.
    */
   private static final String TAG = "XaneduFileSAXParser";
   private static final boolean DEBUG_LOCAL = true;

   /**
    * Collects every note kept at a note end tag, in document order; parseLocalUserNotesFromFile
    * returns this list.
    */
   private ArrayList<XanNote> _notes = new ArrayList<XanNote>();

   private Collaborator _collab;
   private String _packId;
   private String _uberNote;
   private String _uberNoteDate;
   /**
    * Holds the href's value and itemTitle attributes from href start to href end; a note outside
    * any href gets null chapter path and title.
    */
   private String _value;
   private String _itemTitle;
   /**
    * Note being filled; it must be non-null before a note element starts, which is why each parse
    * method creates one and endElement replaces it after each note.
    */
   private XanNote _note;
   /**
    * Each flag is true only between the start and end tags of its element, telling characters
    * where incoming text belongs.
    */
   private boolean _inPackId;
   private boolean _inUserName;
   /**
    * Text of the most recent userName element; it is reset at each userName start and copied into
    * every later note.
    */
   private String _userName;
   private boolean _inUserGUID;
   private boolean _inLastModified;
   private boolean _inUberNote;
   private boolean _inUberNoteDate;
   private boolean _inHref;
   private boolean _inNote;

   private boolean _isCollaborator;

   /**
    * _userID comes from stored credentials and is checked against each note's userID attribute;
    * _xanUserGuid comes from the caller and is checked against the collaborator's userGUID text.
    */
   private String _userID;  // <-- for collab compare.  log in user id
   private String _xanUserGuid;

   // =========================== SAX handling ==========================
   public void startDocument() throws SAXException
   {
      super.startDocument();
      if (Constants.DEBUG)
      {
         Log.d(TAG, "startDocument()");
      }
   }// end void startDocument()

   public void startElement( String uri, String localName,
         String qName, Attributes attributes ) throws SAXException
   {

      if (Constants.DEBUG)
      {
         Log.d(TAG, "void startElement(" + "uri:" + uri + ", localName:"
               + localName + ", qName:" + qName + ", attributes:" + attributes
               + ")");
      }

      // Locate each tag, set flag appropriately, fill value with chars if
      // needed.
      if ("packID".equalsIgnoreCase(localName))
      {
         _inPackId = true;
         // Reset to "" because characters appends with +=; without this the new text would follow
         // earlier content or the text "null".
         if (_collab != null)
            _collab.packId = "";
      }
      else if ("userName".equalsIgnoreCase(localName))
      {
         _inUserName = true;
         _userName = "";
         if (_collab != null)
            _collab.userName = "";
      }
      else if ("userGUID".equalsIgnoreCase(localName))
      {
         _inUserGUID = true;
         if (_collab != null)
            _collab.userGUID = "";
      }
      else if ("lastmodified".equalsIgnoreCase(localName))
      {
         _inLastModified = true;
         if (_collab != null)
            _collab.lastModified = "";
      }
      else if ("uberNote".equalsIgnoreCase(localName))
      {
         _inUberNote = true;

         if (_collab != null)
            _collab.uberNote = "";
      }
      else if ("uberNoteUpdatedAt".equalsIgnoreCase(localName))
      {
         _inUberNoteDate = true;
      }
      else if ("href".equalsIgnoreCase(localName))
      {
         _inHref = true;

         // Attributes.getValue returns null for a missing attribute, so an href without itemTitle
         // leaves _itemTitle null.
         _value = attributes.getValue("value");

         _itemTitle = attributes.getValue("itemTitle");

         if (Constants.DEBUG)
            Log.d(TAG, "value(chapPath): " + _value);

         if (Constants.DEBUG)
            Log.d(TAG, "itemTitle(chapTitle): " + _itemTitle);
      }
      else if ("note".equalsIgnoreCase(localName))
      {
         _inNote = true;
         _note.chapterRelativeHref = _value;
         _note.chapterTitle = _itemTitle;
         _note.uniqueID = attributes.getValue("uniqueID");
         _note.userId = attributes.getValue("userID");
         _note.startXPath = attributes.getValue("startXPath");
         _note.startOffset = attributes.getValue("startOffset");
         _note.endOffset = attributes.getValue("endOffset");
         _note.endXPath = attributes.getValue("endXPath");
         // With a collaborator set, a note whose userID is missing or differs from the logged-in
         // user, ignoring case, is styled "highlight-user". For example, userID "abc" with _userID
         // "ABC" keeps its own highlightType. With no collaborator the attribute is always used.
         if (_collab != null && (_note.userId == null || !_note.userId.equalsIgnoreCase(_userID)))
         {
            _note.highlightType = "highlight-user";
         }
         else
            _note.highlightType = attributes.getValue("highlightType");
         String highlightText = attributes.getValue("highlightedText");
         // Highlighted text is stored HTML-unescaped, so "&amp;" becomes "&"; a missing attribute
         // stays null.
         _note.highlightedText = StringEscapeUtils.unescapeHtml4(highlightText);
         _note.creationDate = attributes.getValue("creationDate");
         _note.noteText = attributes.getValue("note");

         // Optional attributes get defaults: parserId, appVersion and dbID become "", status
         // becomes "active", and updatedDate falls back to creationDate, which may itself be null.
         _note.parserId = (attributes.getValue("parserId") != null) ?
               attributes.getValue("parserId") : "";
         _note.appVersion = (attributes.getValue("appVersion") != null) ?
               attributes.getValue("appVersion") : "";
         _note.dbID = (attributes.getValue("dbID") != null) ?
               attributes.getValue("dbID") : "";
         _note.status = (attributes.getValue("status") != null) ?
               attributes.getValue("status") : "active";

         _note.updatedDate = (attributes.getValue("updatedDate") != null) ?
               attributes.getValue("updatedDate") : _note.creationDate;

         // Any note attribute makes the note a comment, even an empty string.
         _note.isComment = (_note.noteText == null) ? false : true;

         // Takes the name from the last userName element seen before this note.
         _note.userName = _userName;

         // NEED note type
         _note.noteType = attributes.getValue("type");

         // Need the note rectangles
         _note.rects = attributes.getValue("rects");

         if (Constants.DEBUG)
            Log.d(TAG, "_note : " + _note.toString());
      }
   }// end void startElement(...)

   public void characters( char ch[], int start, int length )
         throws SAXException
   {
      // copy characters from (ch) starting at (start) for (length) into
      // a new string object.
      // Locate the tag, and set value accordingly.
      StringBuffer s = new StringBuffer();
      // Copies exactly length chars from offset start. SAX may split one element's text across
      // several calls, which is why the fields below append.
      for (int i = start; i < start + length; ++i)
         s.append(ch[i]);

      String text = s.toString();

      if (Constants.DEBUG)
      {
         Log.d(TAG, "characters() : text = " + text);
      }

      // populate the appropriate collab field.
      if (_inPackId)
      {
         // Text is appended because it may arrive over several characters() calls; startElement
         // resets the field to "" and endElement clears the flag.
         if (_collab != null)
            _collab.packId += text;

         if (Constants.DEBUG)
         { Log.d(TAG, "_packID: " + text); }
      }
      else if (_inUserName)
      {
         if (_collab != null)
            _collab.userName += text;

         _userName += text;
         if (Constants.DEBUG)
         { Log.d(TAG, "_userName: " + _userName); }

      }
      else if (_inUserGUID)
      {
         new XanCredentials(XanModel.getInstance().getContext()).getUserID();
         if (_collab != null)
            _collab.userGUID += text;

         // Recomputed after every chunk, so the last chunk decides. It is true when the GUID built
         // so far differs from the caller's userGuid, ignoring case: "AB12" against "ab12" gives
         // false. A null userGuid always gives true.
         if (_collab != null)
            _collab.isCollaborator = _collab.userGUID.equalsIgnoreCase(_xanUserGuid) ? false
               : true;


         if (Constants.DEBUG)
         { Log.d(TAG, "_userGUID: " + text); }

      }
      else if (_inLastModified)
      {
         if (_collab != null)
            _collab.lastModified += text;

         if (Constants.DEBUG)
         { Log.d(TAG, "_lastModified: " + text); }

      }
      else if (_inUberNote)
      {
         // Uber note text goes to the collaborator when one is set, otherwise to the _uberNote
         // field that parseLocalUserUberNoteFromFile returns.
         if (_collab != null)
            _collab.uberNote += text;
         else
            _uberNote += text;
      }
      else if (_inUberNoteDate)
      {
         // Appends the date text; parseLocalUserUberNoteFromFile sets this field to "" before
         // parsing.
         _uberNoteDate += text;
      }
   }// end void characters(...)

   public void endElement( String uri, String localName,
         String qName ) throws SAXException
   {

      if (Constants.DEBUG)
      {
         Log.d(TAG, "endElement(uri:" + uri + ", localName:" + localName
               + ", qName:" + qName + ")");
      }

      // Flags are cleared here, when the element ends, so a flag left set cannot take the next
      // element's text.
      if ("packID".equalsIgnoreCase(localName))
      {
         _inPackId = false;

         if (Constants.DEBUG)
         {
            Log.d(TAG, "end tag = " + localName);
         }
      }
      else if ("userName".equalsIgnoreCase(localName))
      {
         _inUserName = false;

         if (Constants.DEBUG)
         {
            Log.d(TAG, "end tag = " + localName);
         }
      }
      else if ("userGUID".equalsIgnoreCase(localName))
      {
         _inUserGUID = false;

         if (Constants.DEBUG)
         {
            Log.d(TAG, "end tag = " + localName);
         }
      }
      else if ("lastmodified".equalsIgnoreCase(localName))
      {
         _inLastModified = false;

         if (Constants.DEBUG)
         {
            Log.d(TAG, "end tag = " + localName);
         }
      }
      else if ("uberNote".equalsIgnoreCase(localName))
      {
         _inUberNote = false;

         if (Constants.DEBUG)
         {
            Log.d(TAG, "end tag = " + localName);
         }

         if (_collab != null && Constants.DEBUG)
         {
            Log.d(TAG, "_uberNote Text = " + _collab.uberNote);
         }
      }
      else if ("uberNoteUpdatedAt".equalsIgnoreCase(localName))
      {
         _inUberNoteDate = false;
      }
      else if ("note".equalsIgnoreCase(localName))
      {
         // skip notes the collab already holds (same uniqueID)
         if (_collab != null && !_collab.notes.isEmpty())
         {
            // Linear scan comparing uniqueID ignoring case, so each note costs one pass over the
            // notes the collaborator already holds.
            for (XanNote n : _collab.notes)
            {
               if (_note.uniqueID.equalsIgnoreCase(n.uniqueID))
               {
                  if (Constants.DEBUG)
                  {
                     Log.d(TAG, " end tag = " +
                           localName + "\n>>>> found dupe XanNote <<<<" +
                           "\nnewly parsed _note._uniqueID = " + _note.uniqueID + " " +
                           "&& _collab._notes.get(index)._uniqueId = " + n.uniqueID);
                  }

                  // A skipped duplicate is kept out of _notes as well, and _note is replaced so
                  // the next note starts empty.
                  _inNote = false;
                  _note = null;
                  _note = new XanNote();
                  return;  // return without adding the dupe annot.
               }
            }
         }
         // In collaborator mode a kept note goes into both the collaborator's list and _notes.
         if (_collab != null)
            _collab.notes.add(_note); // add the XanNote to the Collab
         _notes.add(_note); // also add the XanNote to the _notes ArrayList
         _inNote = false;
         _note = null;
         _note = new XanNote();

         if (Constants.DEBUG)
         {
            Log.d(TAG, "end tag = " + localName + " :  note added");
         }
      }
      else if ("href".equalsIgnoreCase(localName))
      {
         // Clearing the held href attributes here stops notes after this href from taking its
         // chapter path and title.
         _inHref = false;
         _value = null;
         _itemTitle = null;

         if (Constants.DEBUG)
         {
            Log.d(TAG, "end tag = " + localName);
         }
      }

   }// end void end Element(...)

   public void endDocument() throws SAXException
   {
      super.endDocument();
      if (Constants.DEBUG)
      {
         Log.d(TAG, "endDocument()");
      }
   }// end void endDocument

   /**
    * Returns "highlight-user" when the collaborator is flagged as a collaborator and s otherwise;
    * it reads _collab, which must be non-null.
    */
   private String getHighlightType( String s )
   {
      if (_collab.isCollaborator)
      {
         return "highlight-user";
      }
      else
      {
         return s;
      }
   }

   // resolves every external entity to empty content so the parsed file
   // cannot pull in other files or URLs
   private static void blockExternalEntities( XMLReader xr )
   {
      // Returning an InputSource over an empty reader, not null, matters: a null return lets the
      // parser open the system identifier itself.
      xr.setEntityResolver(new EntityResolver()
      {
         @Override
         public InputSource resolveEntity( String publicId, String systemId )
         {
            return new InputSource(new StringReader(""));
         }
      });
   }

   /**
    * Parses a .xane file into the given collaborator.
    * 
    * @param collaborator
    * @param userGuid
    * @param xanedufile
    * @return the collaborator, filled from the file
    */
   public Collaborator parseXaneduFile( Collaborator collaborator,
                                        String userGuid,
                                        File xanedufile )
   {
      // Loaded before parsing because startElement compares each note's userID with it.
      _userID = new XanCredentials(XanModel.getInstance().getContext()).getUserID();
      _collab = collaborator;
      _xanUserGuid = userGuid;
      _note = new XanNote(); // <-- init the _note so it's not a null pointer
      FileReader reader = null;

      try
      {
         SAXParserFactory spf = SAXParserFactory.newInstance();
         SAXParser sp = spf.newSAXParser();
         XMLReader xr = sp.getXMLReader();
         xr.setContentHandler(this);
         blockExternalEntities(xr);
         reader = new FileReader(xanedufile);
         // Parsing runs the callbacks synchronously on this thread, filling the collaborator in
         // place before parse returns.
         xr.parse(new InputSource(reader));

      }
      catch (Exception e)
      {
         // Any failure, such as a missing file or malformed XML, is only logged, and the
         // collaborator is returned with whatever was filled before the error.
         Log.d(TAG, "File is Empty");
      }
      finally
      {
         // The reader is still null here if the FileReader constructor failed, so the close helper
         // receives null in that case.
         FileUtils.closeQuietly(reader);
      }

      return _collab; // <-- return the collab to the manifest parser

   }


   /**
    * Works like parseXaneduFile but reads a byte stream, so the parser can take the encoding from
    * the XML declaration; the stream is not closed here.
    */
   public Collaborator parseXaneduIS( Collaborator collaborator,
                                      String userGuid,
                                      InputStream is )
   {
      _userID = new XanCredentials(XanModel.getInstance().getContext()).getUserID();
      _collab = collaborator;
      _xanUserGuid = userGuid;
      _note = new XanNote(); // <-- init the _note so it's not a null pointer

      try
      {
         SAXParserFactory spf = SAXParserFactory.newInstance();
         SAXParser sp = spf.newSAXParser();
         XMLReader xr = sp.getXMLReader();
         xr.setContentHandler(this);
         blockExternalEntities(xr);
         xr.parse(new InputSource(new BufferedInputStream(is)));

      }
      catch (Exception e)
      {
         Log.d(TAG, "Parser Error");
      }

      return _collab; // <-- return the collab to the manifest parser

   }


   /**
    * Clearing _collab sends every note to _notes, keeps each note's own highlightType attribute
    * and sends uber note text to _uberNote.
    */
   public ArrayList<XanNote> parseLocalUserNotesFromFile( File localNotesFile )
   {
      _userID = new XanCredentials(XanModel.getInstance().getContext()).getUserID();
      _collab = null;
      _note = new XanNote(); // <-- init the _note so it's not a null pointer
      FileReader reader = null;
      try
      {
         SAXParserFactory spf = SAXParserFactory.newInstance();
         SAXParser sp = spf.newSAXParser();
         XMLReader xr = sp.getXMLReader();
         xr.setContentHandler(this);
         blockExternalEntities(xr);
         reader = new FileReader(localNotesFile);
         xr.parse(new InputSource(reader));
      }
      catch (Exception e)
      {
         Log.e(TAG, "Unable to parse local notes file", e);
      }
      finally
      {
         FileUtils.closeQuietly(reader);
      }
      return _notes;
   }

   /**
    * Both uber fields start at "" so the appends in characters begin clean. The result is the pair
    * (text, date), and either stays "" when its element is absent.
    */
   public Pair<String, String> parseLocalUserUberNoteFromFile( File localNotesFile )
   {
      _uberNote = "";
      _uberNoteDate = "";
      _note = new XanNote();
      FileReader reader = null;
      try
      {
         SAXParserFactory spf = SAXParserFactory.newInstance();
         SAXParser sp = spf.newSAXParser();
         XMLReader xr = sp.getXMLReader();
         xr.setContentHandler(this);
         blockExternalEntities(xr);
         reader = new FileReader(localNotesFile);
         xr.parse(new InputSource(reader));
      }
      catch (Exception e)
      {
         Log.e(TAG, "Unable to parse local ubernote file", e);
      }
      finally
      {
         FileUtils.closeQuietly(reader);
      }
      return new Pair<String, String>(_uberNote, _uberNoteDate);
   }

}
