/*
 * Stand-in for the device's photo library (the media provider behind MediaStore.Images). It
 * answers queries on MediaStore's images with one row for each photo in a folder: DATA is the
 * file's path and DATE_ADDED its modification time in seconds. An order on date_added (ASC or
 * DESC) and a trailing LIMIT in the sort clause are honoured. The start and the tests register it
 * with Robolectric under MediaStore's authority and give it the folder.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhotoLibraryProvider extends ContentProvider {
	private static final Pattern LIMIT = Pattern.compile("\\s+LIMIT\\s+(\\d+)\\s*$", Pattern.CASE_INSENSITIVE);
	private static File folder;

	public static void setFolder(File photoFolder) {
		folder = photoFolder;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] columns = projection != null ? projection
				: new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
		List<File> photos = new ArrayList<File>();
		File[] files = folder == null ? null : folder.listFiles();
		if (files != null) {
			for (File file : files) {
				String name = file.getName().toLowerCase(Locale.ROOT);
				if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
					photos.add(file);
				}
			}
		}
		int limit = Integer.MAX_VALUE;
		String order = sortOrder == null ? "" : sortOrder;
		Matcher matcher = LIMIT.matcher(order);
		if (matcher.find()) {
			limit = Integer.parseInt(matcher.group(1));
			order = order.substring(0, matcher.start());
		}
		Comparator<File> byDate = Comparator.comparingLong(File::lastModified);
		if (order.trim().toLowerCase(Locale.ROOT).startsWith(MediaStore.Images.Media.DATE_ADDED)) {
			photos.sort(order.toUpperCase(Locale.ROOT).contains("DESC") ? byDate.reversed() : byDate);
		}
		MatrixCursor cursor = new MatrixCursor(columns);
		for (File photo : photos.subList(0, Math.min(limit, photos.size()))) {
			Object[] row = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				if (MediaStore.Images.Media.DATA.equals(columns[i])) {
					row[i] = photo.getAbsolutePath();
				} else if (MediaStore.Images.Media.DATE_ADDED.equals(columns[i])) {
					row[i] = photo.lastModified() / 1000;
				}
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return "image/*";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The real media provider accepts inserts; this stub throws.
		throw new UnsupportedOperationException("The photo library is read-only here");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("The photo library is read-only here");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("The photo library is read-only here");
	}
}
