package com.DormeDex.utils;

import android.util.Log;

import com.DormeDex.reader.interfaces.Constants;
import com.DormeDex.structure.NavMap;
import com.DormeDex.structure.OpfObject;
import com.DormeDex.tasks.NcxSaxParser;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class EpubUtils {

    private static String TAG = "EPUBUTILS";

    private static String METACONTAINER = "META-INF/container.xml";

    /**
     * Returns the opf file with links built from the container in the same
     * directory. Directory param needs to be the directory the container.xml's parent
     * is in.
     *
     * @param epubDir name of root folder the epub files are in
     * @return a File object populated with a link to the opf file.
     */
    public static File getOpfFile(File epubDir) {

        // container.xml is looked up at a fixed path under the epub root.
        File containerFile = new File(epubDir, METACONTAINER);
        String opfHref = "";
        FileReader reader = null;

        // Parse errors are only logged, and the href keeps whatever was read before the failure.
        try {
            // Create a pull parser factory
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // Namespace awareness makes getName return the local name, so "rootfile" matches
            // whatever prefix the document uses.
            factory.setNamespaceAware(true);

            // Create an instance of a pull parser and set its source.
            XmlPullParser xpp = factory.newPullParser();
            reader = new FileReader(containerFile);
            xpp.setInput(reader);

            // Start parsing
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if(eventType == XmlPullParser.START_TAG) {
                    if ("rootfile".equalsIgnoreCase(xpp.getName())) {

                        for (int i = 0; i < xpp.getAttributeCount(); i++) {

                            if("full-path".equalsIgnoreCase(xpp.getAttributeName(i))) {
                                // If several rootfile elements carry full-path, the last one wins.
                                opfHref = xpp.getAttributeValue(i);
                            }

                        }

                    }

                    if(Constants.DEBUG) Log.d(TAG, "pullOpfPath()  Start tag " + xpp.getName());
                }
                eventType = xpp.next();
            }

        } catch (XmlPullParserException e) {
            Log.e(TAG, "XmlPullParserException:");
            if(Constants.DEBUG) e.printStackTrace();
        } catch (IOException e) {
            Log.e(TAG, "IOException:");
            if(Constants.DEBUG) e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    if(Constants.DEBUG) e.printStackTrace();
                }
            }
        }

        // Never returns null. The href is resolved against epubDir, so full-path OEBPS/content.opf
        // gives epubDir/OEBPS/content.opf. Callers still need to check that the file exists.
        return new File(epubDir, opfHref);

    }

    /**
     * Returns a populated OpfObject, or null if the file is missing or could not be parsed.
     *
     * @param opfFile opf file
     * @return an {@link OpfObject} containing the parsed data.
     */
    public static OpfObject getOpfObject(File opfFile) {

        OpfObject opf = null;

        // Only the three checked parser exceptions are caught and turned into null. Anything else
        // reaches the caller.
        if(opfFile != null && opfFile.exists()) {
            try {
                opf = new OpfSaxParser().parseOpf(opfFile);
            } catch (SAXException e) {
                Log.e(TAG, "SAXException:");
                if(Constants.DEBUG) e.printStackTrace();
            } catch (IOException e) {
                Log.e(TAG, "IOException:");
                if(Constants.DEBUG) e.printStackTrace();
            } catch (ParserConfigurationException e) {
                Log.e(TAG, "ParserConfigurationException:");
                if(Constants.DEBUG) e.printStackTrace();
            }
        }

        return opf;

    }

    /**
     * Returns a populated NavMap, or null if the file is missing or could not be parsed.
     *
     * @param tocFile Table of Contents file
     * @return an {@link NavMap} containing the parsed data.
     */
    public static NavMap getTOCNav(File tocFile) {

        NavMap toc = null;

        if(tocFile != null && tocFile.exists()) {
            try {
                toc = new NcxSaxParser().parseNavPoints(tocFile);
            } catch (SAXException e) {
                Log.e(TAG, "SAXException:");
                if(Constants.DEBUG) e.printStackTrace();
            } catch (IOException e) {
                Log.e(TAG, "IOException:");
                if(Constants.DEBUG) e.printStackTrace();
            } catch (ParserConfigurationException e) {
                Log.e(TAG, "ParserConfigurationException:");
                if(Constants.DEBUG) e.printStackTrace();
            }
        }

        return toc;

    }

    public static String getHtmlPath(String filePath) {

        return "file://" + filePath;

    }
}
