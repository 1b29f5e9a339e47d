/*
 * Resolves a MIME type from a URL by taking its file extension with Android's MimeTypeMap and
 * looking that extension up in the same map. It returns null when no extension is found or the map
 * does not know it.
 */
package com.cynorel.android.app.mime;

import android.webkit.MimeTypeMap;

public class MimeUtils {

	public static String getMimeType(String url) {
		String type = null;
		String extension = getFileExtension(url);
		if (extension != null) {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			type = mime.getMimeTypeFromExtension(extension);
		}
		return type;
	}

	public static String getFileExtension(String url) {
		return MimeTypeMap.getFileExtensionFromUrl(url);
	}
}
