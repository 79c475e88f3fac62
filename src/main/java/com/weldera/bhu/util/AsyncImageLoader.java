/*
 * Declares a class in the util package that has no members.
 */
package com.weldera.bhu.util;

public class AsyncImageLoader {	
}
