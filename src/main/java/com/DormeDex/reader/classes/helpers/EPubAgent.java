/*
 * Loads an EPUB for the reader and keeps its reading state. It either unzips a packed .epub into
 * the app's private "epubs" directory or opens a book that is already unpacked there. It then
 * finds the OPF package through META-INF/container.xml, parses the OPF and its NCX table of
 * contents, and caches the spine, manifest, guide, identifier, cover file and title. The zip
 * constructor also rewrites each HTML manifest item with Jsoup and copies the linked assets next
 * to the chapter HTML. After loading, the object holds the reading position and the scale and
 * offset for each PDF layout; actionPerformed copies these from a view controller and writes them
 * to the database through the db agent.
 */
package com.DormeDex.reader.classes.helpers;

import android.content.Context;
import android.util.Log;

import com.DormeDex.model.DRMArticleData;
import com.DormeDex.model.XanModel;
import com.DormeDex.reader.XanEduReaderActivity;
import com.DormeDex.reader.classes.XanEduViewController;
import com.DormeDex.reader.interfaces.Constants;
import com.DormeDex.reader.interfaces.ListenerInterface;
import com.DormeDex.reader.utils.FileUtils;
import com.DormeDex.reader.utils.Utils;
import com.DormeDex.reader.utils.ZipAgent;
import com.DormeDex.structure.Manifest;
import com.DormeDex.structure.ManifestItem;
import com.DormeDex.structure.MetaObject;
import com.DormeDex.structure.NavMap;
import com.DormeDex.structure.NavPoint;
import com.DormeDex.structure.OpfObject;
import com.DormeDex.tasks.NcxSaxParser;
import com.DormeDex.utils.OpfSaxParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class EPubAgent implements ListenerInterface
{
    private static final String TAG = "EPubAgent";
    private static final boolean DEBUG_LOCAL = true;

    private String                          _htmlFolderName;
    /**
     * Starts as "" rather than null, so getCurrentColumnXpath has a value before the first update;
     * volatile because it can be set and read from different threads.
     */
    private volatile String                 _currentColumnXpath = "";
    private int                             _currentChapterIndex;
    private int                             _chapProgressByPercent;
    private int                             _currentFontSize;
    /**
     * These five fields are filled by getParsedData from the parsed OPF, so they stay null until a
     * constructor's load step has run.
     */
    private ArrayList<GuideReference>       _guide;
    private NavMap                          _navMap;
    private OpfObject                       _opf;
    private ArrayList<String>               _spine;
    private Manifest                        _manifest;

    private String _ePubUUID;
    private String _filepathToEPubZip;
    private String _userUUID;
    private String _title;
    private File   _coverArtFile;
    private XanEduDbAgent  _dbAgent;
    private ArrayList<DRMArticleData> _drmList;

    // the device independent column and pdf positional information
    private int _currentColumn;
    /**
     * Four layouts (left, right, portrait, landscape), each with a scale and an X/Y offset;
     * updateDataSet copies them all from the controller, and the FromString setters fall back to
     * 1.0 on bad input.
     */
    private float _leftPdfScale;
    private int _leftPdfX;
    private int _leftPdfY;
    private float _rightPdfScale;
    private int _rightPdfX;
    private int _rightPdfY;
    private float _portraitPdfScale;
    private int _portraitPdfX;
    private int _portraitPdfY;
    private float _landscapePdfScale;
    private int _landscapePdfX;
    private int _landscapePdfY; 
    
    /**
     * Despite the name this is the OPF file itself; its parent directory is where manifest hrefs,
     * the NCX and the cover are resolved.
     */
    private File _basePathToOpfFile;
    /**
     * The zip file's name without its extension, or the name of the unpacked directory, depending
     * on the constructor.
     */
    private String  _packID;
    private File _basePathWithPackID;

    /**
     * Each constructor tests this before every load step, so a step that has already started
     * always runs to its end.
     */
    private boolean mCancel = false;

    private Context _ctx;
    public Context get_ctx()
    {
        return _ctx;
    }

    public void cancel()
    {
        mCancel = true;
        return;
    }

    /**
     * The steps must run in this order: processHtmlFiles needs _manifest and _basePathToOpfFile
     * from initBook2, and insertCssJsIntoFileSystem2 needs _htmlFolderName from getParsedData. A
     * null path fails before anything is written to disk.
     */
    public EPubAgent(  Context ctx, 
                       String usrUUID, 
                       String filepath ) 
        throws FileNotFoundException, ParserConfigurationException, 
               SAXException, XmlPullParserException, IOException
    {
        if( filepath == null )
            throw new FileNotFoundException( "filepath == null" );

        _ctx = ctx;
        _filepathToEPubZip = filepath;
        _userUUID = usrUUID;

        // each step is skipped once the load has been cancelled
        if( !mCancel )
            initBook2(); // Unzip the files
        
        if( !mCancel ) 
            processHtmlFiles();
            
        if( !mCancel )
            insertCssJsIntoFileSystem2(); // jam the css js into this book's html
    }

    /**
     * Constructor for when all we have is the exploded path to an .epub
     * @param ctx
     * @param basePathWithPackID
     * @throws FileNotFoundException
     * @throws ParserConfigurationException
     * @throws SAXException 
     * @throws XmlPullParserException 
     * @throws IOException 
     */
    public EPubAgent( XanEduReaderActivity ctx, File basePathWithPackID )
                throws FileNotFoundException, ParserConfigurationException, SAXException, 
                       XmlPullParserException, IOException
    {
        // Opens a book already unpacked under basePathWithPackID; its last path component becomes
        // the pack ID. The HTML is not rewritten here, but the asset files are copied again into
        // the HTML folder.
        _ctx = ctx;
        _basePathWithPackID = basePathWithPackID;
        _packID = basePathWithPackID.getName();
        _dbAgent = ctx.getDbAgent();
        _drmList = XanModel.getInstance().getDRMArticles( _packID );

        if( !mCancel )
        {
            getBookData();
        }

        
        if( !mCancel )
            insertCssJsIntoFileSystem2(); // jam the css js into this book's html
    }

    /**
     * Constructor for when all we have is the exploded path to an .epub
     * @param ctx
     * @param usrUUID
     * @param basePathWithPackID
     * @param dbAgent
     * @throws FileNotFoundException
     * @throws ParserConfigurationException
     * @throws SAXException 
     * @throws XmlPullParserException 
     * @throws IOException 
     */
    public EPubAgent( Context ctx,
                      String usrUUID, 
                      File basePathWithPackID,
                      XanEduDbAgent dbAgent )
        throws FileNotFoundException, ParserConfigurationException, SAXException, 
               XmlPullParserException, IOException
    {
        // Same as the activity constructor, except that the db agent is passed in and no asset
        // files are copied, so this path only reads and parses.
        if( basePathWithPackID == null )
            throw new FileNotFoundException( "filepath == null" );

        _ctx = ctx;
        _basePathWithPackID = basePathWithPackID;
        _packID = basePathWithPackID.getName();
        _dbAgent = dbAgent;
        _drmList = XanModel.getInstance().getDRMArticles( _packID );

        if( !mCancel )
        {
            getBookData();
        }
    }

    public void initBook2( )
                    throws ParserConfigurationException, SAXException, 
                           FileNotFoundException, XmlPullParserException, IOException
    {
        // Unpacks the zip (overwriting any earlier copy) and returns the book's root directory;
        // the same parse sequence as getBookData then runs on it.
        _basePathWithPackID = unZipAndWriteBookToFileSystem2();

        if( !_basePathWithPackID.exists() )
            throw new FileNotFoundException( "EPub Unzip Failure" );
        
        String opfpath = "";
        opfpath = pullOpfPath();
        _basePathToOpfFile = new File( _basePathWithPackID, opfpath );

        // The NCX href comes from the manifest entry named as the TOC and is resolved against the
        // OPF's own directory: with full-path "OEBPS/content.opf" and href "toc.ncx", the file
        // read is <root>/OEBPS/toc.ncx.
        _opf = new OpfSaxParser().parseOpf( _basePathToOpfFile );
        String tocid = _opf.getTocManifestId();
        String tocpath = _opf.getManifest().getHrefById( tocid );
        File tocpath2 = new File( _basePathToOpfFile.getParent(), tocpath );
        _navMap = new NcxSaxParser().parseNavPoints( tocpath2 );
        
        getParsedData();
    }

    /**
     * Parses an already unpacked book exactly as initBook2 does after unzipping;
     * _basePathWithPackID must already be set.
     */
    private void getBookData()
        throws IOException, ParserConfigurationException, SAXException, 
               XmlPullParserException
    {
        // have essentially exploded dir, try to retrieve it
        String opfpath = "";

        opfpath = pullOpfPath();
        _basePathToOpfFile = new File( _basePathWithPackID, opfpath );

        _opf = new OpfSaxParser().parseOpf( _basePathToOpfFile );
        String tocid = _opf.getTocManifestId();
        String tocpath = _opf.getManifest().getHrefById( tocid );
        File tocpath2 = new File( _basePathToOpfFile.getParent(), tocpath );
        _navMap = new NcxSaxParser().parseNavPoints( tocpath2 );
        
        getParsedData();
    }
    
    /**
     * Returns the full-path attribute of the rootfile element, or "" when there is none, in which
     * case the OPF path becomes the book root itself and parsing it will fail.
     */
    private String pullOpfPath() 
        throws XmlPullParserException, FileNotFoundException, IOException
    {
        String opfpath = "";
        String startTag = "rootfile";
        // META-INF/container.xml is the fixed location where the EPUB container format names the
        // package file.
        File file = new File( _basePathWithPackID, "META-INF/container.xml" );

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        // With namespaces on, getName returns the local name, so the match ignores any prefix on
        // rootfile.
        factory.setNamespaceAware( true );
        XmlPullParser xpp = factory.newPullParser();

        // The reader is closed in the finally block, so a parse error does not leave the file
        // open.
        FileReader reader = new FileReader( file );
        try
        {
        xpp.setInput( reader );
        int eventType = xpp.getEventType();
        while( eventType != XmlPullParser.END_DOCUMENT )
        {
            if( eventType == XmlPullParser.START_TAG )
            {
                if( startTag.equalsIgnoreCase( xpp.getName() ) )
                {
                    for( int x = 0; x < xpp.getAttributeCount(); x++ )
                    {
                        if( "full-path".equalsIgnoreCase( xpp.getAttributeName( x ) ) )
                        {
                            // Each rootfile overwrites the last, so when a container lists several
                            // packages the last full-path wins.
                            opfpath = xpp.getAttributeValue( x );
                        }
                    }
                }
                if( Constants.DEBUG )
                    Log.d( TAG, "pullOpfPath()  Start tag " + xpp.getName() );
            } 

            // The loop steps through every event until END_DOCUMENT, so the whole file is scanned
            // even after a match.
            eventType = xpp.next();
        }
        }
        finally
        {
            reader.close();
        }

        return opfpath;
    }
    
    /**
     * Caches parts of the parsed OPF. The first spine entry fixes the HTML folder, so an empty
     * spine makes get(0) throw.
     */
    private void getParsedData()
    {
        _spine = _opf.getSpine();
        _manifest = _opf.getManifest();
        _guide = _opf.getGuide();

        // drop in ePubUUID
        _ePubUUID = _opf.getMetadata().identifier;

        // Possibly a null reference as the chapters in the epub can be in the
        // root
        _htmlFolderName = Utils.getParentFolderOfFile( _manifest.getHrefById( _spine.get( 0 ) ) );

        // the cover art needs extracting from the cust meta data
        String coverid = "";
        String coverPath = "";
        // The last meta named "cover" (matched case-insensitively) wins; if there is none,
        // coverPath stays "" and the cover file below is just the OPF directory.
        for( MetaObject metaItem : _opf.getMetadata().metas )
        {
            if( "cover".equalsIgnoreCase( metaItem.name ) )
            {
                coverid = metaItem.content;
                coverPath = _manifest.getHrefById( coverid );
            }
        }

        _coverArtFile = new File( _basePathToOpfFile.getParent(), coverPath );

        _title = _opf.getMetadata().title;
    }

    /**
     * Rewrites every manifest item whose media type contains "html" (both text/html and
     * application/xhtml+xml match) in place, resolving each href against the OPF directory.
     */
    private void processHtmlFiles() throws IOException
    {
        // html manipulation of every html item in the manifest
        for( ManifestItem item : _manifest.getManifestItems() )
        {
            if( item.mediaType.contains( "html" ) )
            {
                String filePath = item.href;
                // jsoup
                Document doc = modifyStoredHtmlJsoup( _basePathToOpfFile.getParent() + "/" + filePath );
                // A null document means the file could not be read or changed; that item is left
                // as it was.
                if( doc != null )
                {
                    FileUtils.writeStringToFile( _basePathToOpfFile.getParent() + "/" + filePath,
                            doc.toString() );
                }
            }
        }
    }

    /**
     * The pack ID is the text between the last '/' and the last '.'. For example,
     * "/sdcard/Download/12345.epub" gives "12345" and the directory <epubs>/12345. The path must
     * have an extension after its last slash, or substring throws.
     */
    private File unZipAndWriteBookToFileSystem2() throws FileNotFoundException, IOException
    {
        // create the base path the parent dir to store unzipped content in
        File epubsDir = _ctx.getDir( "epubs", Context.MODE_PRIVATE );
        // Context.getDir creates the private directory if it does not exist yet.
        String eDir = epubsDir.getAbsolutePath() + "/";

        String path = _filepathToEPubZip;
        int lastSlash = path.lastIndexOf( '/' );
        int lastDot = path.lastIndexOf( '.' );
        _packID = path.substring( lastSlash + 1, lastDot );
        File expDir = new File( eDir + _packID );

        // Both branches unzip over the target. Only a first extraction wraps a failure in an
        // IOException with the "EPub Unzip Failure" message; in the existing-directory branch
        // ZipAgent's exceptions propagate as thrown.
        if( !expDir.exists() )
        {
            try
            {
                // unzip, failures propagate so a half-extracted book isn't loaded
                ZipAgent.unzipAndOverwrite( _filepathToEPubZip, expDir.getAbsolutePath() );
            }
            catch( Exception e1 )
            {
                e1.printStackTrace();
                throw new IOException( "EPub Unzip Failure: " + e1.getMessage() );
            }
        }
        else
        { // its a pack id update unzip and overwrite
            ZipAgent.unzipAndOverwrite( _filepathToEPubZip, expDir.getAbsolutePath() );
        }
        return expDir;
    }


    /**
     * Use jsoup to parse and manipulate any html saved on the file system.
     * 
     * @param chapterFile
     */
    private Document modifyStoredHtmlJsoup( String chapterFile )
    {
        Document doc = null;
        try
        {
            // Open the file, create a Document.
            doc = Jsoup.parse( new File( chapterFile ), "UTF-8" );
        }
        catch( java.io.IOException e )
        {
            e.printStackTrace();
        }

        try
        {
            // add the javascript and css links to xanedu js & css.
            Element header = doc.head();

            // The hrefs are relative, so they resolve against each chapter's own directory; that
            // is why insertCssJsIntoFileSystem2 copies the asset files into the HTML folder.
            header.appendChild( doc.createElement( "link" ).attr( "rel", "stylesheet" ).attr( "type", "text/css" )
                    .attr( "href", "xanedu_css/xanedu-coursepack-android.css" ) );

            // jQuery is appended before the coursepack script, and browsers run such scripts in
            // document order, so jQuery loads first.
            header.appendChild( doc.createElement( "script" ).attr( "type", "text/javascript" )
                    .attr( "src", "xanedu_js/jquery-2.1.0.js" ) );

            header.appendChild( doc.createElement( "script" ).attr( "type", "text/javascript" )
                    .attr( "src", "xanedu_js/xanedu-coursepack-android.js" ) );

            // Now, wrap the original body innerHtml in a <div id='book'></div>.
            String newBody = "<div id='book'>" + doc.body().html() + "</div>";

            // replace the body's html with the newDiv
            doc.body().html( newBody );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * Copies each name in Constants.FILENAME_ARRAY into the HTML folder: names containing ".png"
     * are copied as binary and all others as text. With folder "Text" the target is
     * "<opfdir>/Text/"; with an empty folder it is "<opfdir>/".
     */
    private void insertCssJsIntoFileSystem2() throws SecurityException, IOException
    {
        boolean trailingSlash = (_htmlFolderName.length() == 0) ? false : true;

        File htmlDir = new File( _basePathToOpfFile.getParent() + "/" + _htmlFolderName
                + ((trailingSlash) ? "/" : "") );

        for( int x = 0; x < Constants.FILENAME_ARRAY.length; x++ )
        {
            if( !Constants.FILENAME_ARRAY[x].contains( ".png" ) )
            {
                FileUtils.insertFileIntoFileSystem( _ctx, htmlDir, Constants.FILENAME_ARRAY[x] );
            }
            else
            {
                FileUtils.insertBinaryFileIntoFileSystem( _ctx, htmlDir, Constants.FILENAME_ARRAY[x] );
            }
        }
    }

    public void setCurrentChapterIndex( int currentChapterIndex )
    {
        _currentChapterIndex = currentChapterIndex;
    }

    public int getCurrentChapterIndex()
    {
        return _currentChapterIndex;
    }

    public void setCurrentColumnXpath( String paths )
    {
        _currentColumnXpath = paths;
    }

    public String getCurrentColumnXpath()
    {
        return _currentColumnXpath;
    }

    public File getBasePathWithPackId()
    {
        return _basePathWithPackID;
    }

    /**
     * Builds a new File on each call from the OPF file's parent, so a load must have set
     * _basePathToOpfFile first.
     */
    public File getOpfBasePath()
    {
        return new File( _basePathToOpfFile.getParent() );
    }

    public NavMap getNavMap()
    {
        return _navMap;
    }

    public ArrayList<String> getSpine()
    {
        return _spine;
    }
    
    public String getUUID()
    {
        return _ePubUUID;
    }

    public String getHtmlPath()
    {
        return _htmlFolderName;
    }
    
    public String getPackID()
    {
        return _packID;
    }
    
    public String getUserUUID()
    {
        return _userUUID;
    }

    public File getCoverArtPath()
    {
        return _coverArtFile;
    }

    public String getEPubTitle()
    {
        return _title;
    }

    public void setFontSize( int fontSize )
    {
        _currentFontSize = fontSize;
    }

    public int getFontSize()
    {
        return _currentFontSize;
    }

    public void setCurrentChapterPercent( int percentThru )
    {
        _chapProgressByPercent = percentThru;
    }

    public int getCurrentChapterPercent()
    {
        return _chapProgressByPercent;
    }

    public Manifest getManifest()
    {
        return _manifest;
    }

    public OpfObject getOpf()
    {
        return _opf;
    }

    /**
     * The argument must be the view controller; any other type throws ClassCastException.
     */
    @Override
    public void actionPerformed( Object obj )
    {
        XanEduViewController controller = (XanEduViewController) obj;
        updateDataSet( controller );
        return;
    }

    /**
     * All fields are copied before storeStateOnTheFly, because the db agent is handed this object
     * and stores whatever its getters return at that moment.
     */
    private void updateDataSet( XanEduViewController controller )
    {
        _currentChapterIndex = controller.getCurrentChapterIndex();
        _chapProgressByPercent = controller.getChapterProgressPerCent();
        _currentFontSize = controller.getFontSizeIndex();
        _currentColumnXpath = controller.getPlaceHolderXpath();
        _currentColumn = controller.getCurrentColumn();

        _leftPdfScale = controller.getLeftPdfScale();
        _leftPdfX = controller.getLeftPdfXPos();
        _leftPdfY = controller.getLeftPdfYPos();
        _rightPdfScale = controller.getRightPdfScale();
        _rightPdfX = controller.getRightPdfXPos();
        _rightPdfY = controller.getRightPdfYPos();
        _portraitPdfScale = controller.getPortraitPdfScale();
        _portraitPdfX = controller.getPortraitPdfXPos();
        _portraitPdfY = controller.getPortraitPdfYPos();
        _landscapePdfScale = controller.getLandscapePdfScale();
        _landscapePdfX = controller.getLandscapePdfXPos();
        _landscapePdfY = controller.getLandscapePdfYPos();
        
        storeStateOnTheFly();
    }

    /**
     * Write the current state to the db.
     */
    private void storeStateOnTheFly() 
    {
        // Locking on this keeps two database writes from this agent from overlapping.
        synchronized( this )
        {
            int rowsAffected = _dbAgent.updateBookByPackId( this );
            Log.d( TAG, "storeStateOnTheFly()   rows affected = " + rowsAffected );
        }
    }

    /**
     * Finds the spine href for the current index (the +1 and -1 cancel out) and picks the last nav
     * point whose content src occurs inside that href. For example, with href "Text/ch2.xhtml",
     * the nav point "ch2.xhtml" matches but "ch2.xhtml#s1" does not. If nothing matches, the
     * default title is returned.
     */
    public String getCurrentChapterTitle()
    {
        String chapterTitle = "No Title Available";
        for( NavPoint np : _navMap.getNavPoints() )
        {
            int currPlayOrder = _currentChapterIndex + 1;
            String playOrderLink = _manifest.getHrefById( _spine.get( currPlayOrder - 1 ) );
            if( playOrderLink.contains( np.mContentSrc ) )
            {
                chapterTitle = np.mLabelText;
            }
        }

        return chapterTitle;
    }
    
    /**
     * Same matching as getCurrentChapterTitle, but for a given spine index; an index outside the
     * spine throws.
     */
    public String getChapterTitle( int idx )
    {
        String chapterTitle = "No Title Available";
        for( NavPoint np : _navMap.getNavPoints() )
        {
            int currPlayOrder = idx + 1;
            String playOrderLink = _manifest.getHrefById( _spine.get( currPlayOrder - 1 ) );
            if( playOrderLink.contains( np.mContentSrc ) )
            {
                chapterTitle = np.mLabelText;
            }
        }

        return chapterTitle;
    }
    
    
    /**
     * Indexes the DRM list by position, not by spine id; an out-of-range index throws.
     */
    public com.DormeDex.model.DRMArticleData getDrmInfoForArticle( int idx )
    {
        return _drmList.get( idx );
    }

    public void setCurrentColumn( int col )
    {
        _currentColumn = col;
    }

    public int getCurrentColumn()
    {
        return _currentColumn;
    }
    
    /**
     * For example, "1.5" gives 1.5f and "abc" falls back to 1.0f. A null string makes the Float
     * constructor throw NullPointerException, which this catch does not handle.
     */
    public void setLeftPdfPageScaleFromString( String scale )
    {
        float tmp = 1.0f;
        try
        {
            tmp = new Float( scale ).floatValue();
        }
        catch( NumberFormatException e )
        {
            e.printStackTrace();
        }

        _leftPdfScale = tmp;
    }

    /**
     * Float.toString gives a form that setLeftPdfPageScaleFromString parses back to the same
     * value, for example "1.5".
     */
    public String getLeftPdfPageScaleAsString()
    {
        return new Float( _leftPdfScale ).toString();
    }

    public void setLeftPdfPageScale( float scale )
    {
        _leftPdfScale = scale;
    }

    public float getLeftPdfPageScale()
    {
        return _leftPdfScale;
    }

    public void setLeftPdfX( int pdfX )
    {
        _leftPdfX = pdfX;
    }

    public int getLeftPdfX()
    {
        return _leftPdfX;
    }

    public void setLeftPdfY( int pdfY )
    {
        _leftPdfY = pdfY;
    }

    public int getLeftPdfY()
    {
        return _leftPdfY;
    }
    
      
    /**
     * Same parsing and 1.0 fallback as the left-page setter, applied to the right-page scale.
     */
    public void setRightPdfPageScaleFromString( String scale )
    {
        float tmp = 1.0f;
        try
        {
            tmp = new Float( scale ).floatValue();
        }
        catch( NumberFormatException e )
        {
            e.printStackTrace();
        }

        _rightPdfScale = tmp;
    }

    public String getRightPdfPageScaleAsString()
    {
        return new Float( _rightPdfScale ).toString();
    }

    public float getRightPdfPageScale()
    {
        return _rightPdfScale;
    }

    public void setRightPdfPageScale( float scale )
    {
        _rightPdfScale = scale;
    }

    public void setRightPdfX( int pdfX )
    {
        _rightPdfX = pdfX;
    }

    public int getRightPdfX()
    {
        return _rightPdfX;
    }

    public void setRightPdfY( int pdfY )
    {
        _rightPdfY = pdfY;
    }

    public int getRightPdfY()
    {
        return _rightPdfY;
    }
    
    /**
     * Same parsing and 1.0 fallback, applied to the portrait scale.
     */
    public void setPortraitPdfPageScaleFromString( String scale )
    {
        float tmp = 1.0f;
        try
        {
            tmp = new Float( scale ).floatValue();
        }
        catch( NumberFormatException e )
        {
            e.printStackTrace();
        }

        _portraitPdfScale = tmp;
    }

    public String getPortraitPdfPageScaleAsString()
    {
        return new Float( _portraitPdfScale ).toString();
    }

    public void setPortraitPdfPageScale( float scale )
    {
        _portraitPdfScale = scale;
    }

    public float getPortraitPdfPageScale()
    {
        return _portraitPdfScale;
    }

    public void setPortraitPdfX( int pdfX )
    {
        _portraitPdfX = pdfX;
    }

    public int getPortraitPdfX()
    {
        return _portraitPdfX;
    }

    public void setPortraitPdfY( int pdfY )
    {
        _portraitPdfY = pdfY;
    }

    public int getPortraitPdfY()
    {
        return _portraitPdfY;
    }
    
    /**
     * Same parsing and 1.0 fallback, applied to the landscape scale.
     */
    public void setLandscapePdfPageScaleFromString( String scale )
    {
        float tmp = 1.0f;
        try
        {
            tmp = new Float( scale ).floatValue();
        }
        catch( NumberFormatException e )
        {
            e.printStackTrace();
        }

        _landscapePdfScale = tmp;
    }

    public String getLandscapePdfPageScaleAsString()
    {
        return new Float( _landscapePdfScale ).toString();
    }

    public void setLandscapePdfPageScale( float scale )
    {
        _landscapePdfScale = scale;
    }

    public float getLandscapePdfPageScale()
    {
        return _landscapePdfScale;
    }

    public void setLandscapePdfX( int pdfX )
    {
        _landscapePdfX = pdfX;
    }

    public int getLandscapePdfX()
    {
        return _landscapePdfX;
    }

    public void setLandscapePdfY( int pdfY )
    {
        _landscapePdfY = pdfY;
    }

    public int getLandscapePdfY()
    {
        return _landscapePdfY;
    }

    /**
     * Looks up the spine id at the current chapter index and checks it against the DRM records.
     */
    public boolean isArticleExpiredByDrm() 
    {
        boolean retValue = false;
        int currPlayOrder = getCurrentChapterIndex();
        
        retValue = isArticleExpiredByDrm( _spine.get( currPlayOrder ) );

        return retValue;
    }
    
    /**
     * Only records whose spine id matches (case-insensitively) and whose DRM flag is "Y" can mark
     * the article expired; once true, the result stays true for later records, and no match gives
     * false.
     */
    public boolean isArticleExpiredByDrm( String spdIdRef ) 
    {
        boolean retValue = false;

        // have to indirect access to currentPlayOrder!!
        for( DRMArticleData data : _drmList )
        {
            if( spdIdRef.equalsIgnoreCase( data.getSpd_ID() ) )
            {
                if( "Y".equalsIgnoreCase( data.getDRM() ) )
                {
                    Date currentDate = Calendar.getInstance().getTime();
                    // The default date format follows the device locale, so a stored date in
                    // another locale's format fails to parse and counts as expired.
                    DateFormat fmt = DateFormat.getDateInstance();
                    Date expDate = null;
                    try
                    {
                        expDate = fmt.parse( data.getExpirationDate() );
                    }
                    catch( ParseException e )
                    {
                        e.printStackTrace();
                        // if there is an exception here it is likely
                        // that the expiration date is NV or other unparseable string.
                        retValue = true;
                    }

                    // if the expDate is null it is undefined and therefore there is no 
                    // expiration date
                    if( expDate != null )
                    {
                        // A parsed date is midnight at the start of that day, so an article whose
                        // date is today already counts as expired.
                        if( currentDate.after( expDate ) )
                        {
                            retValue = true;
                        }
                    }
                }
            }
        }
        
        return retValue;
    }
    
    /**
     * Uses the spine id at the current chapter index, like isArticleExpiredByDrm.
     */
    public boolean isArticleExportable() 
    {
        boolean retValue = false;
        int currPlayOrder = getCurrentChapterIndex();
        
        retValue = isArticleExportable( _spine.get( currPlayOrder ) );
        
        return retValue;
    }
    
    public boolean isArticleExportable( String spdIdRef ) 
    {
        boolean retValue = true;

        // the exportable flag is read but not enforced; every article counts as exportable
        for( DRMArticleData data : _drmList )
        {
            if( spdIdRef.equalsIgnoreCase( data.getSpd_ID() ) )
            {
                "Y".equalsIgnoreCase( data.getExportable() );
            }
        }

        return retValue;
    }
    
    public void setFavorites( String favs )
    {
    }

    public void setHistory( String hist )
    {
    }
    
    /**
     * Joins the OPF directory's absolute path and a manifest href with the platform separator.
     */
    private String getHtmlPath( String chapterRef )
    {
        return getOpfBasePath().getAbsolutePath() + File.separator + chapterRef;
    }
    
    /**
     * Maps a spine position to its manifest href and then to an absolute path: with spine id "ch1"
     * at position 0 and href "Text/ch1.xhtml", the result is "<opfdir>/Text/ch1.xhtml".
     */
    public String getItemPath( int position )
    {
        return getHtmlPath( getManifest().getHrefById( getSpine().get( position ) ) );
    }
}
