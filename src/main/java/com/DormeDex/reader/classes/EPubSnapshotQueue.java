/*
 * Stores EPubSnapshot objects in an ArrayList and exposes them through the Queue interface, but in
 * last-in, first-out order. add and offer append to the end, while element, peek, poll and
 * remove() all read or take the last element, so the list behaves as a stack of snapshots. The
 * backing list can be supplied by the caller and is returned by getBackingList typed as a list of
 * Parcelable.
 */
package com.DormeDex.reader.classes;

import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Queue;

public class EPubSnapshotQueue implements Queue<EPubSnapshot>{

	private ArrayList<EPubSnapshot> mEPubSnapshots;
	private final static int TOP = 0;
	
	public EPubSnapshotQueue() {
		mEPubSnapshots = new ArrayList<EPubSnapshot>();
	}
	
	/**
	 * Wraps the given list itself rather than a copy, so changes made through either reference are
	 * seen by the other.
	 */
	public EPubSnapshotQueue(ArrayList<EPubSnapshot> arrayList) {
		mEPubSnapshots = arrayList;
	}

	public boolean 	addAll(Collection<? extends EPubSnapshot> collection) {
		return mEPubSnapshots.addAll(collection);
	}

	public void 	clear() {
		mEPubSnapshots.clear();	
	}

	/**
	 * Matches by equals; EPubSnapshot defines no equals, so only the same instance matches.
	 */
	public boolean 	contains(Object object) {
		for(EPubSnapshot obj : mEPubSnapshots) {
			if(object.equals(obj))
				return true;
		}
		return false;
	}

	/**
	 * Returns false for a null collection, and any exception from the list check is printed and
	 * turned into false.
	 */
	public boolean 	containsAll(Collection<?> collection) {
		boolean retValue = false;
		
		try {
			if(collection != null) {
				retValue = mEPubSnapshots.containsAll(collection);
			}
		} catch (Exception e) { e.printStackTrace(); }
		
		return retValue;
	}

	public boolean 	isEmpty() {
		return mEPubSnapshots.isEmpty();
	}

	public Iterator<EPubSnapshot> iterator() {
		return mEPubSnapshots.iterator();
	}

	/**
	 * Non-snapshot arguments return false without touching the list; otherwise the first element
	 * equal to the argument is removed.
	 */
	public boolean 	remove(Object object) {
		
		if(object instanceof EPubSnapshot)
			return mEPubSnapshots.remove(object);
		else 
			return false;
		
	}

	public boolean 	removeAll(Collection<?> collection) {
		return false;
	}

	public boolean 	retainAll(Collection<?> collection) {
		return false;
	}

	public int 	size() {
		return mEPubSnapshots.size();
	}

	public Object[] 	toArray() {
		return mEPubSnapshots.toArray();
	}

	@SuppressWarnings("hiding")
	public <EPubSnapshot> EPubSnapshot[] 	toArray(EPubSnapshot[] array) {
		return mEPubSnapshots.toArray(mEPubSnapshots.toArray(array));
	}

	/**
	 * add and offer both append to the end, and ArrayList.add always returns true.
	 */
	public boolean 	add(EPubSnapshot object) {
		return mEPubSnapshots.add(object);
	}

	// the most recently added snapshot is the head
	public EPubSnapshot 	element() {
		// Example: after add(a) and add(b), element() returns b and the list stays [a, b].
		if(mEPubSnapshots.isEmpty())
			throw new NoSuchElementException();
		else
			return mEPubSnapshots.get(size()-1);
	}

	public boolean 	offer(EPubSnapshot object) {
		return mEPubSnapshots.add(object);
	}

	public EPubSnapshot 	peek() {
		if (mEPubSnapshots.isEmpty())
			return null;
		else
			return mEPubSnapshots.get(size()-1);
	}

	/**
	 * Example: poll() on [a, b] returns b and leaves [a]; remove() does the same but throws
	 * NoSuchElementException when the queue is empty.
	 */
	public EPubSnapshot 	poll() {
		EPubSnapshot snapshot = null;
		
		if (!mEPubSnapshots.isEmpty()) {
			// Removes the last item and returns it. Returns null when the queue
			// is empty.
			snapshot = mEPubSnapshots.remove(size()-1);
		}
		return snapshot;
	}

	public EPubSnapshot 	remove() {
		if (mEPubSnapshots.isEmpty()) 
			throw new NoSuchElementException();
		else {
			EPubSnapshot snapshot = mEPubSnapshots.remove(size()-1);
			return snapshot;
		}
	}
	
	/**
	 * Returns the live list, so changes the caller makes to it also change the queue.
	 */
	public ArrayList<? extends Parcelable> getBackingList() {
		return mEPubSnapshots;
	}

}
