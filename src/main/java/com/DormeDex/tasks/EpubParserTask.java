package com.DormeDex.tasks;

import android.os.AsyncTask;

import com.DormeDex.bookshelf.classes.BookshelfAdapter;
import com.DormeDex.structure.NavMap;
import com.DormeDex.structure.OpfObject;
import com.DormeDex.structure.XanEpub;
import com.DormeDex.utils.EpubUtils;

import java.io.File;

/**
 * Parses unpacked epub directories off the UI thread and hands each result to the bookshelf
 * adapter as soon as it is ready.
 */
public class EpubParserTask extends AsyncTask<File, XanEpub, Boolean> {

    private BookshelfAdapter mBookshelfAdapter;

    public EpubParserTask() {

    }

    public EpubParserTask(BookshelfAdapter bookshelfAdapter) {
        mBookshelfAdapter = bookshelfAdapter;
    }

    @Override
    protected Boolean doInBackground(File... params) {
        // Cancellation is checked before each directory, and once cancelled the rest are skipped.
        // The result is always true, and a null from parse is published too.
        for(File epub : params){

            if(isCancelled()){
                break;
            }else{
                publishProgress(parse(epub));
            }
        }

        return true;
    }

    @Override
    protected void onProgressUpdate(XanEpub... values) {
        super.onProgressUpdate(values);

        // Each publishProgress call carries exactly one epub, which may be null.
        mBookshelfAdapter.addEpub(values[0]);

    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);



    }

    /**
     * Parses an unpacked epub directory into a {@link XanEpub}. Returns null if the opf file or
     * the table of contents can't be used, or if the task was cancelled.
     */
    private XanEpub parse(File epubDir) {

        String idName = epubDir.getName();


        // Check if the opf file parsed into a usable OpfObject before continuing.
        File opfFile = EpubUtils.getOpfFile(epubDir);
        OpfObject opf = null;
        if(opfFile != null && opfFile.exists() && !isCancelled() ) {

            // Check the opf was parsed OK before continuing.
            opf = EpubUtils.getOpfObject(opfFile);
            if(opf != null && !isCancelled()){

                // Check if the Table of Contents is good before continuing.
                String tocId = opf.getTocManifestId(); //toc id is the <item> in the manifest
                String tocHref = opf.getManifest().getHrefById(tocId);
                // Manifest hrefs are relative to the opf file's directory, so OEBPS/content.opf
                // with href toc.ncx resolves to OEBPS/toc.ncx.
                NavMap toc = tocHref == null ? null : EpubUtils.getTOCNav(new File(opfFile.getParent(), tocHref));
                if(toc != null && !isCancelled()){

                    return new XanEpub(idName, opfFile.getParent(), opf, toc);

                }

            }

        }

        return null;
    }
}
