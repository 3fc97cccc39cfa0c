/*
 * Lists the entries of one folder on a background thread and delivers the matching ones to a
 * listener on the main thread. For MediaType.IMAGES it keeps only names containing .jpg, and for
 * MediaType.VIDEOS only names containing .mp4. onPreExecute shows a non-cancelable spinner,
 * doInBackground reads the folder path from its first parameter and builds a FileCls record per
 * entry, and onPostExecute dismisses the spinner and hands over the sorted list. The listener
 * receives null when the path is not a directory or the scan throws.
 */
package com.mivadex.whatsapp.status.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.mivadex.whatsapp.status.file.FileCls;
import com.mivadex.whatsapp.status.file.FileClsComparator;
import com.mivadex.whatsapp.status.util.Utility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class GetFilesAsyncTask extends AsyncTask<String, Void, Void> {

	public static final String TAG = "GetFilesAsyncTask";
	private ArrayList<FileCls> filesList = new ArrayList<>();
	private String folderName;
	private Context context;
	private ProgressDialog mPageLoadDialog;
	private GetFilesListener getFilesListener;
	private MediaType mediaType;

	public GetFilesAsyncTask(Context context, GetFilesListener getFilesListener, MediaType mediaType) {
		this.context = context;
		this.getFilesListener = getFilesListener;
		this.mediaType = mediaType;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Dialog failures are only printed, so the scan still runs without a spinner.
		try {
			mPageLoadDialog = new ProgressDialog(context);

			mPageLoadDialog.setMessage("Loading. Please Wait...");
			mPageLoadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mPageLoadDialog.setCancelable(false);
			mPageLoadDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Void doInBackground(String... params) {
		// Only the first parameter, the folder path, is read.
		folderName = params[0];
		filesList = getFiles(folderName);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		try {
			mPageLoadDialog.dismiss();
			mPageLoadDialog.cancel();
			if (getFilesListener != null) {
				getFilesListener.onLoadFiles(filesList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ArrayList<FileCls> getFiles(String path) {
		try {
			ArrayList<FileCls> fList = new ArrayList<FileCls>();
			File folder = new File(path);
			if (folder.isDirectory()) {
				String[] strList = folder.list();
				// folder.list() returns null when the directory cannot be read; Arrays.sort then
				// throws, and the catch below returns null.
				Arrays.sort(strList);

				for (String str : strList) {
					FileCls fileCls = new FileCls();
					fileCls.setStrName(str);
					fileCls.setStrPath(path);

					// Size and date fields are filled for every entry, including the ones the type
					// filter below discards.
					File file = new File(path + "/" + str);
					fileCls.setStrSize(Utility.getSize2(file));
					fileCls.setlSize(Utility.dirSize(file));

					// Items is set only for subdirectories; plain files keep whatever default
					// FileCls gives.
					if (file.isDirectory())
						fileCls.setItems(file.list().length);

					// Date and time are formatted separately, as day/month/year and 12-hour time
					// with an AM/PM marker, and the raw millisecond value is stored as well.
					Date lastModDate = new Date(file.lastModified());
					String strLastModifiedDate = new SimpleDateFormat(
						"dd/MM/yyyy", Locale.getDefault())
						.format(lastModDate);
					String strLastModifiedTime = new SimpleDateFormat(
						"hh:mm a", Locale.getDefault())
						.format(lastModDate);
					fileCls.setLastModifiedDate(strLastModifiedDate);
					fileCls.setLastModifiedTime(strLastModifiedTime);
					fileCls.setLastModified(file.lastModified());
					String fName = file.getName();
					// The match uses contains, not endsWith, and is case-sensitive, so
					// "clip.mp4.tmp" passes the video filter while "PHOTO.JPG" fails the image
					// filter. A null mediaType keeps nothing.
					if (fName.contains(".jpg") && mediaType == MediaType.IMAGES) {
						fList.add(fileCls);
					}
					if (fName.contains(".mp4") && mediaType == MediaType.VIDEOS) {
						fList.add(fileCls);
					}
				}

				// The final order comes from FileClsComparator and replaces the name order from
				// the earlier sort.
				Collections.sort(fList, new FileClsComparator());

				return fList;
			} else {

				return null;
			}

		} catch (Exception e) {
			e.printStackTrace();

			Log.d(TAG, "------------------" + e.getMessage());

			return null;
		}
	}

	public interface GetFilesListener {
		void onLoadFiles(ArrayList<FileCls> filesList);
	}

	public enum MediaType {
		VIDEOS,
		IMAGES,
	}
}
