package com.DormeDex.structure;

import com.DormeDex.model.BookshelfItem;
import com.DormeDex.model.XanModel;
import com.DormeDex.utils.EpubUtils;

import java.io.File;
import java.util.Date;

public class XanEpub {
	
	public String base_path;
	public OpfObject opf;
	public NavMap nav;
	public String pac_id = "";
	public String thumbnail = "";
	public String title = "";
	public String hlvl_id = "";
	public String sb_customer_id = "";
	public String mbid = "";
	public boolean printable;
	public boolean shareable;
	public Date modified;
	public Date created;
	
	public Manifest manifest;
	public Metadata metadata;

	public XanEpub()
	{
	}

	/**
	 * opf must not be null, and pac_id must name an existing bookshelf item.
	 */
	public XanEpub(String xan_id, String base_path, OpfObject opf, NavMap nav)
	{
		this.opf = opf;
		this.nav = nav;
		
		this.manifest = this.opf.getManifest();
		this.metadata = this.opf.getMetadata();
		
		this.pac_id = xan_id;
		
		BookshelfItem book = XanModel.getInstance().getBookshelfItem(pac_id);
		
		this.title = book.getTitleName();
		this.thumbnail = book.getCoverImage();
		this.hlvl_id = book.getCustomerId();
		this.sb_customer_id = book.getSBCustomerId();
		this.mbid = book.getMbId();
		// The flags are true only for "Y", ignoring case.
		this.printable = book.getPackPrintable().equalsIgnoreCase("Y");
		this.shareable = book.getPackExportable().equalsIgnoreCase("Y");
		
		// The stored dates must be numeric millisecond values, or Long.valueOf throws
		// NumberFormatException.
		Long modifiedLong = Long.valueOf(book.getModifiedDate());
		Long createdLong = Long.valueOf(book.getCreatedAtDate());
		
		this.modified = new Date(modifiedLong);
		this.created = new Date(createdLong);

		this.base_path = base_path;
	}

	/**
	 * Builds the absolute URL for the first item in the spine.
	 * 
	 * @return The absolute URL to the first spine item.
	 */
	public String getFirstSpineItemURL() {
		// If any of the data is missing
		if ((opf == null) || (manifest == null) || (opf.getSpine().size() < 1)) {
			return null;
		}

		// Find the manifest ID of the spine item.
		String manifestId = opf.getSpine().get(0);

		// Lookup the href of the manifest item.
		String spineItemHref = manifest.getHrefById(manifestId);
		// If no href was found, abort.
		if ((spineItemHref == null) || spineItemHref.isEmpty()) {
			return null;
		}

		// Combine base path and relative URL of the spine item.
		return EpubUtils.getHtmlPath(base_path + File.separator + spineItemHref);
	}

}
