package com.amazon.geo.client.maps.note;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.amazon.geo.client.maps.common.eac.R;
import com.amazon.geo.client.maps.util.MapsLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Manager for file operations of notes. 
 * Currently no customization points for the file operations.
 */
public class NoteImageManager {

	private static final String TAG = MapsLog.getTag(NoteImageManager.class);

	/**
	 * The ending of the filename for bitmap images
	 */
	private static final String IMAGE_SUFFIX = ".png";
	
	/**
	 * Type for PNG Bitmaps
	 */
	private static final String IMAGE_TYPE_PNG = "image/png";
	
	/**
	 * Application PUBLIC storage folder for notes
	 */
	private final String mNoteDirectory;
	
	/**
	 * title for image files
	 */
	private final String mImageTitleFormat;
	
	/**
	 * Date format used for the image file name
	 */
	private final SimpleDateFormat mImageDateFormat;

	/**
	 * Application context
	 */
	private final Context mContext;

	public NoteImageManager(final Activity activity) {
		// The application context is kept for the toasts and intents that run when a task
		// completes.
		mContext = activity.getApplicationContext();
		mNoteDirectory = activity.getString(R.string.note_folder_name);
		mImageTitleFormat = activity.getString(R.string.note_file_title);
		mImageDateFormat = new SimpleDateFormat(activity.getString(R.string.note_file_date_format));
	}
	
	/**
	 * Saves an image in publicly accessible storage
	 */
	public void saveImage(final Bitmap image) {
		final ImageTask imageTask = new SaveImageTask();
		imageTask.execute(image);
	}
	
	/**
	 * Gets an image and posts the share intent
	 */
	public void shareImage(final Bitmap image) {
		final ImageTask imageTask = new ShareImageTask();
		imageTask.execute(image);
	}
	
	/**
	 * Create and return an image on storage
	 * @return the created image or null upon failure
	 */
	private File createImageFile() {
		final String now = mImageDateFormat.format(
		        Calendar.getInstance().getTime());
		// The formatted date is passed as argument {0} to the title pattern.
		final String filename = MessageFormat.format(mImageTitleFormat, now);
		File image = null;
		final File imagePath = getMapsDirectory();
		try {
			// createTempFile adds a random number between prefix and suffix, so saves with the
			// same timestamp still get distinct names, e.g. prefix + "123456789" + ".png". The
			// prefix must be at least three characters.
			image = File.createTempFile(filename, IMAGE_SUFFIX, imagePath);
		} catch (final IOException exception) {
			MapsLog.error(TAG, "Error creating the image file", exception);
		}
		return image;
	}
	
	/**
	 * Gets the Maps storage directory from the context.
	 * Create it if needed.
	 * @return the Maps storage directory in publicly accessible storage
	 */
	private File getMapsDirectory() {
		final File picturesDirectory = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES);
		final File mapsPictures = new File(picturesDirectory, mNoteDirectory);
		// If the directory cannot be made, createTempFile fails and the caller gets null.
		if (!mapsPictures.isDirectory()) {
			mapsPictures.mkdirs();
		}
		return mapsPictures;
	}

	/**
	 * Writes the bitmap to the file as PNG and recycles the bitmap
	 * @param image the bitmap to write
	 * @param file the file to save bitmap
	 */
	private void writeBitmapToFile(final Bitmap image, final File file) {
		FileOutputStream writeOut;
		boolean written = false;
		try {
			writeOut = new FileOutputStream(file);
			// The quality argument 0 is ignored for PNG, which is lossless.
			final boolean compressed = image.compress(Bitmap.CompressFormat.PNG, 0, writeOut);
			writeOut.close();
			written = compressed;
		} catch (final FileNotFoundException exception) {
			MapsLog.error(TAG, "Fail to open FileOutputStream when saving", exception);
		} catch (final IOException exception) {
			MapsLog.error(TAG, "Fail to close FileOutputStream when saving", exception);
		}
		if (!written) {
			file.delete();
		}
		// The bitmap is recycled whether or not the write succeeded, so callers must not use it
		// after passing it in.
		image.recycle();
	}
	
	/**
	 * Task to write bitmap to disk in a background thread
	 * and return its URI in the UI thread
	 */
	private class ImageTask extends AsyncTask<Bitmap, Void, Uri> {
		@Override
		protected Uri doInBackground(final Bitmap... args) {
			final File file = createImageFile();
			if (file != null) {
				// Only the first bitmap argument is written.
				writeBitmapToFile(args[0], file);
			}
			// The Uri is null when the file could not be created or written.
			final Uri uri =
			        file == null || !file.exists() ? null : Uri.fromFile(file);
			return uri;
		}
    }

	/**
	 * Posts share intent when the background task completes
	 */
	private class ShareImageTask extends ImageTask {
        @Override
        protected void onPostExecute(final Uri uri) {
        	if (uri == null) {
    	        Toast.makeText(mContext, R.string.note_share_failed, Toast.LENGTH_LONG).show();
    	    } else {
        		final Intent shareIntent = new Intent();
        		shareIntent.setAction(Intent.ACTION_SEND);
        		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        		shareIntent.setType(IMAGE_TYPE_PNG);
        		final Intent chooserIntent = Intent.createChooser(shareIntent, 
        				mContext.getText(R.string.note_share_title));
        		// Required because the chooser is started from the application context, not from
        		// an activity.
        		chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		mContext.startActivity(chooserIntent);
        	}
        }
    }
	
	/**
	 * Scans the file and shows a toast when the background task completes
	 */
	private class SaveImageTask extends ImageTask {
        @Override
        protected void onPostExecute(final Uri uri) {
        	if (uri == null) {
    	        Toast.makeText(mContext, R.string.note_save_failed, Toast.LENGTH_LONG).show();
    	    } else {
    	    	// Asks the media scanner to index the new file so it shows up in picture apps.
    	    	final Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
    	    	scanIntent.setData(uri);
    	    	mContext.sendBroadcast(scanIntent);
    	    	Toast.makeText(mContext, R.string.note_save_message, Toast.LENGTH_LONG).show();
    	    }
        }
    }
}
