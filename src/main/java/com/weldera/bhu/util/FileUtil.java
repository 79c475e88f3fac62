/*
 * File helpers on the SD card: a photo folder, image paths named by the MD5 of a URL under
 * /BHU/img, size-bounded cache trimming, file copying, text writing and image validation. Folder,
 * cache and copy helpers are instance methods, while path, write and image helpers are static.
 * removeCache sorts with the inner comparator so the oldest files are deleted first, and
 * updateFileTime stamps a file with the current time so it sorts later and survives a trim.
 */
package com.weldera.bhu.util;

import android.graphics.BitmapFactory;

import greendroid.util.Md5Util;
import greendroid.util.SDcardFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Comparator;

public class FileUtil {
	
	/**
	 * Cache limit measured in SDcardFileUtil.MB units, so 30 of them; not final.
	 */
	static int MAX_CACHE_SIZE = 30;
	/**
	 * Returns true when the path already exists or mkdirs creates it, and false only when creation
	 * fails; an existing plain file at that path also returns true.
	 */
	public boolean isFolderExists(String strFolder) {  
	    File file = new File(strFolder);  
	    
	    if (!file.exists()) {  
	        if (file.mkdirs()) {  
	            return true;  
	        } else  
	            return false;  
	    }  
	    return true;  
	} 
	
	public boolean isImgFloderExists(){
		return isFolderExists(SDcardFileUtil.getSDCardDirectory()+"/BHU/Photo/");
	}
	
	public String getImgDir(){
		return SDcardFileUtil.getSDCardDirectory()+"/BHU/Photo/";
	}
	
	private String convertUrlToFileNameMD5(String url){
		return Md5Util.md5(url);
		
	}
	
	/**
	 * Stamps the file with the current time; the boolean result of setLastModified is ignored, so
	 * a missing file fails silently.
	 */
	public void updateFileTime(String dir,String fileName){
	    File file = new File(dir,fileName);
	    long newModifiedTime = System.currentTimeMillis();
	    file.setLastModified(newModifiedTime);
	}
	
	public void removeCache(String dirPath){

		File dir = new File(dirPath);
	    File[] files = dir.listFiles();
	    if (files == null) {
	        return;
	    }
	              
	    // Sums only the lengths of the direct entries, so the contents of subdirectories are not
	    // counted.
	    int dirSize = 0;
	    for (int i = 0; i < files.length; i++) {
	        dirSize += files[i].length();
	    }
	    
	    // Trims when the folder exceeds the limit or when free space falls below what the cache
	    // needs, even if the folder itself is small.
	    if (dirSize > MAX_CACHE_SIZE* SDcardFileUtil.MB || SDcardFileUtil.FREE_SD_SPACE_NEEDED_TO_CACHE > SDcardFileUtil.freeSpaceOnSd()) {
	        // Removes about 40 percent plus one file, truncated: 10 files give (int)(4 + 1) = 5,
	        // and 1 file gives (int)1.4 = 1.
	        int removeFactor = (int) ((0.4 * files.length) + 1);
	                  
	        // Ascending modification time puts the oldest files at the front, where the loop
	        // deletes.
	        Arrays.sort(files, new FileLastModifSort());
	          
	        for (int i = 0; i < removeFactor; i++) {
	        	try{
	        		if(files[i].exists()){
	        			files[i].delete();
	        		}
	        	}catch(ArrayIndexOutOfBoundsException aiobe){
	        		
	        	}
	        }
	    }
	}
	
	/**
	 * Returns -1 when the source is missing, otherwise the copy result; the target is path +
	 * newImgName with no separator added, so path must end in one.
	 */
	public int copy(String sourcePic,String path, String newImgName){
		int ret = -1;
		File file = new File(sourcePic);
		if(file.exists()){
	    	File dir = new File(path);
	    	if(!dir.exists()){
	    		dir.mkdirs();
	    	}
	    	
	       ret = CopySdcardFile(sourcePic, path+newImgName);
		}
	       
	    return ret;
	    
	}
	
	/**
	 * Copies in 1024-byte chunks and returns 0 on success or -1 on any exception; streams closed
	 * in the try block are closed again in finally, which has no further effect on them.
	 */
	public int CopySdcardFile(String fromFile, String toFile)
	{
	     
	        InputStream fosfrom = null;
	        OutputStream fosto = null;
	        try
	        {
	             fosfrom = new FileInputStream(fromFile);
	             fosto = new FileOutputStream(toFile);
	             byte bt[] = new byte[1024];
	             int c;
	             while ((c = fosfrom.read(bt)) > 0)
	             {
	                         fosto.write(bt, 0, c);
	              }
	              fosfrom.close();
	              fosto.close();
	              return 0;
	 
	         } catch (Exception ex)
	         {
	             return -1;
	          } finally
	          {
	             closeQuietly(fosfrom);
	             closeQuietly(fosto);
	          }
	}
	
	/**
	 * Ignores null and swallows any IOException from close.
	 */
	public static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
	
	 /**
	  * Replaces any existing file, creates the folder if needed, and writes content followed by a
	  * line separator in the charset named by code; an unknown charset or unopenable file throws,
	  * otherwise the result is true.
	  */
	 public static boolean writeFile(String content, String path, String name,String code) throws IOException {  
	        File ff = new File(path+"/"+name);
	        if(ff.exists()){
	            ff.delete();   
	        }
	        File directory = new File(path);
	        if(!directory.exists()){
	            directory.mkdirs();
	        } 
	            
	        ff.createNewFile();
	        PrintWriter out = new PrintWriter(ff,code);  
	        out.println(content);   
	        out.close();   
	        return true;  
	    }
	  
	  /**
	   * Produces the SD card directory + /BHU/img/ + the MD5 of the URL, so the same URL always
	   * maps to the same file.
	   */
	  public static String getMd5BaseImgPath(String url){
			
			return getBaseImgPath(Md5Util.md5(url));

		}
	  
	  public static String getBaseImgPath(String fileName){
			return getBasePath(  "/BHU/img/"+fileName);

		}
	  
	  public static String getBasePath(String relativepath){
			return SDcardFileUtil.getSDCardDirectory()+relativepath;
		}
	  
	  public static boolean isExistFile(String filePath){
			File file = new File(filePath);
			return file.exists();
		}
	  
	  
		/**
		 * Checks whether the file can be decoded as an image.
		 */
		public static boolean isBitmap(String filePath){
			   BitmapFactory.Options opts = new BitmapFactory.Options();  
		        // Only the header is read, so no pixel memory is allocated; outMimeType stays null
		        // when the format is not recognised or the file is missing.
		        opts.inJustDecodeBounds = true;  
		        BitmapFactory.decodeFile(filePath, opts);  
		        return opts.outMimeType != null;
			}
	  public static void deleteIFNotBitmap(String filePath){
	        if(!isBitmap(filePath)){
	        	deleteFile(filePath);
	        }
	  	}
		
        public static void deleteFile(String filePath){
			File file = new File(filePath);
			file.delete();
		}
		
	    /**
	     * An inner, non-static class, so it can only be created from a FileUtil instance, as
	     * removeCache does; comparing the long values directly avoids the overflow of subtracting
	     * them into an int.
	     */
	    class FileLastModifSort implements Comparator<File> {  
	        public int compare(File arg0, File arg1) {  
	            if (arg0.lastModified() > arg1.lastModified()) {  
	                return 1;  
	            } else if (arg0.lastModified() == arg1.lastModified()) {  
	                return 0;  
	            } else {  
	                return -1;  
	            }  
	        }  
	    }  

}
