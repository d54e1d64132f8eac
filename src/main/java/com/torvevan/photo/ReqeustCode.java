/*
 * Three distinct request codes for gallery pick, camera capture and crop results.
 */
package com.torvevan.photo;

public interface ReqeustCode {
	 int FROM_GALLERY = 1;
	 int FROM_CAPTURE = 2;
	 int FROM_CROP = 3;
}
