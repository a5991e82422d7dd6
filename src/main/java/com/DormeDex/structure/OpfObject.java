/*
 * Holds the parsed parts of an ePub package file: manifest, spine, guide references, metadata, and
 * version and id strings. The five-argument constructor fills manifest, spine, metadata, guide and
 * spec version, while unique id type and the table-of-contents manifest id are left for their
 * setters. Getters return the stored objects themselves, so changes to a returned list show in
 * this object.
 */
package com.DormeDex.structure;

import com.DormeDex.reader.classes.helpers.GuideReference;

import java.util.ArrayList;

/*****************************
 * class holds the manifest  *
 * spine and guide elements  *
 *  of the ePub xml oebps    * 
 *  		 file			 *
 *****************************/
// TODO - consider making constants for words
// reused more than once
public class OpfObject {
		private Manifest  mManifest;
		/**
		 * Spine and guide start as empty lists with the no-argument constructor, but the other
		 * constructor replaces them with whatever is passed, null included.
		 */
		private ArrayList<String>  mSpine       = new ArrayList<String>();
		private ArrayList<GuideReference> mGuide = new ArrayList<GuideReference>();
		private Metadata  mMetadata;
		private String    mUniqueIdType;
		private String    mEpubSpecVersion;
		/**
		 * Kept apart from the Manifest's own TOC id; neither setter updates the other.
		 */
		private String    mTocManifestId;
		
		public OpfObject(){
			
		}
		
		public OpfObject(Manifest manifest, ArrayList<String> spine,
				         Metadata metadata, ArrayList<GuideReference> guide, String epubSpecVersion){
			mManifest       = manifest;
			mSpine          = spine;
			mMetadata       = metadata;
			mGuide          = guide;
			mEpubSpecVersion= epubSpecVersion;
		}
		
		public Manifest getManifest() {
			return mManifest;
		}
		public void setManifest(Manifest manifest) {
			this.mManifest = manifest;
		}
		public ArrayList<String> getSpine() {
			return mSpine;
		}
		public void setSpine(ArrayList<String> spine) {
			this.mSpine = spine;
		}
		public Metadata getMetadata() {
			return mMetadata;
		}
		public void setMetadata(Metadata metaData) {
			this.mMetadata = metaData;
		}
		public ArrayList<GuideReference> getGuide() {
			return mGuide;
		}
		public void setGuide(ArrayList<GuideReference> guide) {
			this.mGuide = guide;
		}
		public  String getUniqueIdType() {
			return mUniqueIdType;
		}
		public void setUniqueIdType(String uniqueIdType) {
			this.mUniqueIdType = uniqueIdType;
		}
		public String getEpubSpecVersion() {
			return mEpubSpecVersion;
		}
		public void setEpubSpecVersion(String epubSpecVersion) {
			this.mEpubSpecVersion = epubSpecVersion;
		}

		public String getTocManifestId() {
			return mTocManifestId;
		}

		public void setTocManifestId(String tocManifestId) {
			this.mTocManifestId = tocManifestId;
		}

	}
