package com.DormeDex.reader.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Static helpers for creating and extracting zip archives; the private constructor keeps the class
 * from being instantiated.
 */
public class ZipAgent {

	private static final String TAG = "ZipAgent";
	
	/*
	 * instantiate a file object for the file system
	 * the  default should probably be the selected books
	 * root directory instead of /sdcard/
	 */
	private static File _currentDir = new File("/sdcard/");
	
	/**
	 * Filled once, when the class is initialised, from the listing of _currentDir; it is not
	 * refreshed afterwards.
	 */
	private static ArrayList<String> _files = FileUtils.getCurrentDirList(_currentDir);
	
	private ZipAgent(){
		//assure no instances of this can happen
	}
	
	
	private static final int BUFFER = 2048;
	
	/**
	 * Method zip takes a directory as an argument and zips
	 * all of the contents and saves at the path defined by
	 * targetPath
	 * 
	 * @param sourcePath		the root directory of the book
	 * @param targetPath		the path of the archive to be created
	 */
	public static void zip(String sourcePath, String targetPath) {
		// Entry names carry no folder path, so every file under sourcePath is stored at the
		// archive root. I/O errors are logged and swallowed, so the caller gets no failure signal.
		ZipOutputStream out;
		FileOutputStream dest;
		try {
			dest = new FileOutputStream(new File(targetPath));
			out = new ZipOutputStream(dest);
	      addDirectory(out, new File(sourcePath));
	      // Complete the ZIP file
	      out.close();
	      Log.d(TAG,"Zip created");
		}  catch (IOException e) {
			e.printStackTrace();
		  	Log.d(TAG,"zip()  ioe");
		}
	}
	
	 /**
	  * Recurses into subdirectories, and each regular file becomes one entry named by its file
	  * name alone. An IOException on one file is logged and the loop moves on to the next file.
	  */
	 private static void addDirectory(ZipOutputStream out, File f) {
		 File[] files = f.listFiles();
		  FileInputStream in;
		  Log.d(TAG,"Adding directory " + f.getName());
		  for (int i = 0; i < files.length; i++) {
			  // if the file is directory, call the function recursively
		 	if (files[i].isDirectory()) {
		 		addDirectory(out, files[i]);
			  	continue;
		 	}
		    try {
		    	// if we reached here, the File object f was not a directory
			    Log.d(TAG,"Adding file " + files[i].getName());
			    // create a buffer so we don't read too much data
			    byte[] buf = new byte[1024];
			    // pipe the file input stream
			    in = new FileInputStream(files[i]);
	            out.putNextEntry(new ZipEntry(files[i].getName()));      
		    	int len;
	            // Copies in 1 KB chunks until read reports the end of the stream.
	            while ((len = (in.read(buf))) > 0) {
	             	out.write(buf, 0, len);
	            }
	            out.closeEntry();
	            in.close();
		    } catch (IOException ioe) {
		    ioe.printStackTrace();
		    Log.d(TAG,"addDirectory()   ioe");
		    }
	  	}
	  }
	 
	/**
	 * package files in a directory into a zip file,
	 * sub-directories are handled recursively
	 * @param srcFolder - original directory with files to use for zipping
	 * @param destZipFile - the new zip file
	 */
	public static void zipFolder(String srcFolder, String destZipFile) throws Exception {
		// Entries keep their path from srcFolder's own name down. For example, zipping /a/book,
		// which holds img/x.png, gives the entry "book/img/x.png". Errors propagate to the caller.
		ZipOutputStream zip = null;
		FileOutputStream fileWriter = null;
		fileWriter = new FileOutputStream(destZipFile);
		zip = new ZipOutputStream(fileWriter);
		addFolderToZip("", srcFolder, zip);
		zip.flush();
		zip.close();
	}
	
	/**
	 * A directory is walked again; a regular file becomes the entry path + "/" + its name.
	 */
	private static void addFileToZip(String path, String srcFile, ZipOutputStream zip)
			throws Exception {
		File folder = new File(srcFile);
		if (folder.isDirectory()) {
			addFolderToZip(path, srcFile, zip);
		} else {
			byte[] buf = new byte[1024];
			int len;
			FileInputStream in = new FileInputStream(srcFile);
			zip.putNextEntry(new ZipEntry(path + "/" + folder.getName()));
			while ((len = in.read(buf)) > 0) {
				zip.write(buf, 0, len);
			}
			in.close();
		}
	}
	
	/**
	 * The top call passes an empty path, so the folder's own name becomes the first segment of
	 * every entry.
	 */
	private static void addFolderToZip(String path, String srcFolder, ZipOutputStream zip)
			throws Exception {
		File folder = new File(srcFolder);
		
		for (String fileName : folder.list()) {
			if (path.equals("")) {
				addFileToZip(folder.getName(), srcFolder + "/" + fileName, zip);
			} else {
				addFileToZip(path + "/" + folder.getName(), srcFolder + "/" + fileName, zip);
			}
		}
	}
	
	// entries whose names lead outside the target folder are skipped
	private static boolean isInsideFolder(String folder, String entryName) throws IOException {
		// The trailing separator keeps "/x/book" from matching "/x/bookshelf". Canonical paths
		// resolve "..", so a name such as "../y" falls outside.
		String folderPath = new File(folder).getCanonicalPath() + File.separator;
		return new File(folder, entryName).getCanonicalPath().startsWith(folderPath);
	}
	
	/**
	 * extract contents of a zip archive to folder
	 * the method handles subdirectories recursively
	 * 
	 * @param zipFile The full path of the zip file you'd like to unzip
	 * @param startingFolder The full path of the folder you'd like to place
	 * 		  the uncompressed files into
	 */
	public static void unzip(String zipFile,String startingFolder) {
		// The trailing "/" lets entry names be appended directly.
		String extractFolder =  new String(startingFolder + "/");
		FileUtils.createDirsWithPath(extractFolder);
		ZipInputStream zin = null;
		FileInputStream fiz;
		
		// Failures to open the archive are logged rather than thrown.
		try{
			fiz = new FileInputStream(zipFile);
		}catch (Exception e) {
			fiz = null;
			Log.d(TAG,"unzip() : fin =  new FileInputStream(_zipFile);  : " + e.toString());
		}
		
		try {
			zin = new ZipInputStream(fiz);
		} catch (Exception e){
			Log.d(TAG,"unzip() : zin = new ZipInputStream(fi : " + e.toString());
		}
		try {
			ZipEntry ze = null;
			while ((ze = zin.getNextEntry()) != null) {
				// Entries that resolve outside extractFolder, such as "../x", are skipped.
				if (!isInsideFolder(extractFolder, ze.getName())) {
					continue;
				}
		        FileUtils.createDirsWithPath(extractFolder + ze.getName());
				if (!(ze.isDirectory())) {
					byte[] buffer = new byte[1024];
			        // append=false
					FileOutputStream fout = new FileOutputStream(extractFolder + ze.getName(),false); 
			        int len;
			        while ((len = zin.read(buffer)) > 0) {
			            fout.write(buffer, 0, len);            
			        }
			        zin.closeEntry();
			        fout.close();
		        }
			}
			zin.close();
		}catch (FileNotFoundException fe) {
			Log.d(TAG,"unzip() : FileNotFoundException : " + fe.toString());
		}catch (IOException io) {
			Log.d(TAG,"unzip() : FileNotFoundException : " + io.toString());
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Extracts the same way as unzip, but failures propagate to the caller. Existing files are
	 * replaced because outputs are opened with append=false.
	 */
	public static void unzipAndOverwrite(String zipFile, String extractFolder) throws 
		FileNotFoundException, IOException {
		FileUtils.createDirsWithPath( extractFolder + "/");
		
		final byte[] buffer = new byte[1024];
		FileInputStream fin = new FileInputStream(zipFile);
		ZipInputStream zin = new ZipInputStream(fin);
		ZipEntry ze = null;
		while ((ze = zin.getNextEntry()) != null) {
			if (!isInsideFolder(extractFolder + "/", ze.getName())) {
				continue;
			}
	        FileUtils.createDirsWithPath(extractFolder + "/" + ze.getName());
	        if (!(ze.isDirectory())) {
		        // append=false
		        FileOutputStream fout = new FileOutputStream(extractFolder +"/"+ ze.getName(),false); 
		        int len;
		        while ((len = zin.read(buffer)) > 0) {
		            fout.write(buffer, 0, len);            
		        }
		        zin.closeEntry();
		        fout.close();
	        }
		}
		zin.close();
	}
}
