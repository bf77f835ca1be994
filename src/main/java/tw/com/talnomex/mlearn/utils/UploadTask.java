/*
 * Copies a batch of picked media items into a time-stamped folder on external storage, then posts
 * each copy to a SOAP upload service and reports the outcome to the forum screen that started the
 * task. Photos are downscaled and re-encoded, `.3gp` videos are renamed to `.mp4`, and other files
 * are copied byte for byte. The work follows the AsyncTask sequence: `onPreExecute` shows a
 * blocking progress dialog, `doInBackground` runs `uploadFile` off the UI thread, and
 * `onPostExecute` dismisses the dialog and calls `sendMessage` or `sendFailMessage` on the
 * context. The course, reference source, uploader and media type sent with each file come from the
 * "iNCTU" shared preferences, which must be filled before `execute`. The result is 0 on success, a
 * 2001–2009 code for local or service failures, or the HTTP status when it is not 200.
 */
package tw.com.talnomex.mlearn.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tw.com.talnomex.mlearn.ICT_Student_Forum_Discuss_Topic_Reply_Add_Activity;
import tw.com.talnomex.mlearn.ICT_Teacher_Forum_Discuss_Topic_Add_Activity;
import tw.com.talnomex.mlearn.ICT_Teacher_Forum_Discuss_Topic_Reply_Add_Activity;
import tw.com.talnomex.mlearn.R;

/**
 * Each String parameter is a media URI string, and the Integer result is the status code that
 * `onPostExecute` tests against 0.
 */
public class UploadTask extends AsyncTask<String, Integer, Integer> {
	public static final String TAG = "UploadTask";

	public static final boolean D_STATE = true;
	/**
	 * Gates the `Log.w` calls in `uploadFile` and `onPostExecute`.
	 */
	public static final boolean D_METHOD = true;
	public static final boolean D = true;

	Context mContext;

	SharedPreferences mSharedPreferences;

	AlertDialog.Builder mAlertDialogBuilder;
	AlertDialog mAlertDialog;

	ProgressDialog progDialog;

	/**
	 * The context must be an Activity, because `uploadFile` casts it to run `managedQuery`.
	 * Callbacks only reach the three forum activity types tested in `onPostExecute`.
	 */
	public UploadTask(Context context) {

		this.mContext = context;

		mSharedPreferences = mContext.getSharedPreferences("iNCTU", Activity.MODE_PRIVATE);

	}

	@Override
	protected void onPreExecute() {

		// Indeterminate and not cancelable, so the user cannot dismiss it while files upload; only
		// `onPostExecute` closes it.
		progDialog = ProgressDialog.show(mContext, null, mContext.getString(R.string.uploading_title), true, false);

	}

	@Override
	protected Integer doInBackground(String... params) {
		Log.d("doInBackground", "doing upload");

		return uploadFile(params);

	}

	/**
	 * Works in two passes. First every URI is copied into the working folder and its path
	 * collected in `files`; only then is each collected file posted. Any failure ends the method
	 * with a code, so later files are not sent.
	 */
	private Integer uploadFile(String... params) {

		// Returns 2001 before any folder is made.
		if ((params == null) || (params.length == 0))
			return 2001;

		Cursor cursor = null;

		int result = 0;

		StringBuilder soapResult = new StringBuilder();

		OutputStream out;

		// Read once, so every file in the batch carries the same metadata. Missing keys become
		// empty strings.
		String referenceSourceId = mSharedPreferences.getString("referenceSourceId", "");
		String metaType = mSharedPreferences.getString("mediaType", "");
		String courseId = mSharedPreferences.getString("courseId", "");
		String uploaderId = mSharedPreferences.getString("uploaderId", "");
		if (D_METHOD) Log.w(TAG, "referenceSourceId = " + referenceSourceId);
		if (D_METHOD) Log.w(TAG, "metaType = " + metaType);
		if (D_METHOD) Log.w(TAG, "courseId = " + courseId);
		if (D_METHOD) Log.w(TAG, "uploaderId = " + uploaderId);

		Log.d("UploadTask", "create directory");

		Calendar c = Calendar.getInstance();

		DecimalFormat dfDate = new DecimalFormat("00");
		StringBuilder sTmpDirectory = new StringBuilder();
		sTmpDirectory.append("/mLearn");
		// The folder name is the year, then the two-digit month (Calendar months start at 0, hence
		// the +1) and day, then "_" and two-digit hour and minute. Uploads started in the same
		// minute share a folder.
		sTmpDirectory.append("/" + c.get(Calendar.YEAR) + dfDate.format(c.get(Calendar.MONTH) + 1) + dfDate.format(c.get(Calendar.DAY_OF_MONTH)));
		sTmpDirectory.append("_");
		sTmpDirectory.append(dfDate.format(c.get(Calendar.HOUR_OF_DAY)) + dfDate.format(c.get(Calendar.MINUTE)));
		File root = Environment.getExternalStorageDirectory();
		File fDirectory = new File(root + sTmpDirectory.toString());
		if (!fDirectory.exists())
			fDirectory.mkdirs();

		int fileCount = params.length;

		// Only the DATA column is projected, so `getString(0)` below yields the file path.
		String[] proj = {MediaStore.Images.Media.DATA};

		FileOutputStream fout = null;
		FileInputStream fin = null;

		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();

		List<String> files = new ArrayList<String>();

		int totalcount = 0, fileIndex = 0, zipIndex = 0, read = 0;
		File zipFile = null;
		// a multiple of 3 bytes, so that each Base64 piece of the upload ends without padding
		byte[] buffer = new byte[510 * 1024];

		Bitmap bitmapPhoto;
		String filePath = null;
		Uri uri = null;
		for(fileIndex = 0; fileIndex < fileCount; fileIndex++) {
			uri = Uri.parse(params[fileIndex].trim());
			try {
				// deal with photo
				cursor = ((Activity) mContext).managedQuery(uri, proj, null, null, null);
				// Test whether there is file
				if ((cursor != null) && (cursor.getCount() == 0)) {
					if (fDirectory != null) {
						fDirectory.delete();
					}
					return 2002;
				}

				// Test whether data is available
				if ((cursor != null) && (!cursor.moveToFirst())) {
					if (fDirectory != null) {
						fDirectory.delete();
					}
					return 2003;
				}
				if (cursor != null)
					filePath = cursor.getString(0);
				else
					filePath = null;

				// resize image file and copy to mLearn directory
				Log.d("UploadTask", "copy " + filePath + " to directory");
				// A substring test, so ".jpg" or ".png" anywhere in the path qualifies. These
				// files are always re-encoded as JPEG at quality 90 but keep their original name.
				if ((filePath != null) && (filePath.contains(".jpg") || filePath.contains(".png"))) {
					/*
					 * Extract size from file
					 */
					bmpFactoryOptions.inJustDecodeBounds = true;
					// Reset for every file, so a sample size set for an earlier large photo does
					// not shrink a later small one.
					bmpFactoryOptions.inSampleSize = 1;
					BitmapFactory.decodeFile(filePath, bmpFactoryOptions);
					// Example: `outHeight` 1920 and `outWidth` 1080 give `heightRatio` ceil(3.0)=3
					// and `widthRatio` ceil(2.25)=3, so `inSampleSize` becomes 3. A 600×400 photo
					// gives 1 and 1 and is decoded at full size.
					int heightRatio = (int) Math.ceil(bmpFactoryOptions.outHeight / (float) 640);
					int widthRatio = (int) Math.ceil(bmpFactoryOptions.outWidth / (float) 480);
					if ((heightRatio > 1) || (widthRatio > 1)) {
						if (heightRatio > widthRatio)
							bmpFactoryOptions.inSampleSize = heightRatio;
						else
							bmpFactoryOptions.inSampleSize = widthRatio;
					}
					// While bounds-only mode is on, `decodeFile` fills in only the sizes and
					// returns no bitmap, so it must be switched off before the real decode.
					bmpFactoryOptions.inJustDecodeBounds = false;
					/*
					 * Resize image
					 */
					bitmapPhoto = BitmapFactory.decodeFile(filePath, bmpFactoryOptions);
					/*
					 * Write bitmap to file
					 */
					try {
						// The destination is the folder plus the source's last "/" segment,
						// keeping the file name.
						fout = new FileOutputStream(root + sTmpDirectory.toString() + filePath.substring(filePath.lastIndexOf("/")));
						bitmapPhoto.compress(Bitmap.CompressFormat.JPEG, 90, fout);
						files.add(root + sTmpDirectory.toString() + filePath.substring(filePath.lastIndexOf("/")));
					} finally {
						try {
							if (fout != null) {
								fout.flush();
								fout.close();
								fout = null;
							}
						} catch (Exception e) {
							// close failures are ignored
						}
					}
				} else {
					try {
						// With no provider path, the URI path itself is opened as a file and used
						// for naming.
						if (filePath == null) {
							File temp = new File(uri.getPath());
							fin = new FileInputStream(temp);
							filePath = uri.getPath();
						} else // Load a bytestream
							fin = new FileInputStream(filePath);
						// Example: "/x/clip.3gp" gives `substring(lastIndexOf("/"), length-3)` =
						// "/clip.", and appending "mp4" makes "/clip.mp4". Only the name changes;
						// the bytes are copied unchanged.
						if (filePath.contains(".3gp")) {
							Log.d("UploadTask", "dest file:" + root + sTmpDirectory.toString() + filePath.substring(filePath.lastIndexOf("/"), filePath.length() - 3) + "mp4");
							fout = new FileOutputStream(root + sTmpDirectory.toString() + filePath.substring(filePath.lastIndexOf("/"), filePath.length() - 3) + "mp4");
						} else {
							fout = new FileOutputStream(root + sTmpDirectory.toString() + filePath.substring(filePath.lastIndexOf("/")));
						}
						while ((read = fin.read(buffer)) != -1) {
							fout.write(buffer, 0, read);
						}

						// The same name is rebuilt, so the list entry matches the file just
						// written.
						if (filePath.contains(".3gp"))
							files.add(root + sTmpDirectory.toString() + filePath.substring(filePath.lastIndexOf("/"), filePath.length() - 3) + "mp4");
						else
							files.add(root + sTmpDirectory.toString() + filePath.substring(filePath.lastIndexOf("/")));
					} catch (Exception e) {
						Log.w(TAG, e.toString());
						// Rethrown so the outer catch clears the folder and returns 2004.
						throw e;
					} finally {
						try {
							if (fout != null) {
								fout.flush();
								fout.close();
								fout = null;
							}

						} catch (Exception e) {
							// close failures are ignored
						}

					}
				}
			} catch (Exception e) {
				// Any failure while copying, including a photo that fails to decode, empties and
				// removes the folder and yields 2004.
				e.printStackTrace();
				if (fDirectory != null) {
					String[] children = fDirectory.list();
					for (int i = 0; i < children.length; i++) {
						new File(fDirectory, children[i]).delete();
					}
					fDirectory.delete();
				}
				return 2004;
			} finally {
				// Runs on every exit from the iteration, including the early returns, so the
				// cursor is always handed to the activity to manage.
				if (cursor != null)
					((Activity) mContext).startManagingCursor(cursor);
			}

		}

		Log.d("UploadTask", "upload multi file");
		try {

			// Second pass: one POST per copied file, in the order the URIs were given.
			fileCount = files.size();
			for(fileIndex = 0; fileIndex < fileCount; fileIndex++) {
				URL textUrl = new URL(Constants.UPLOAD_HOST);

				URLConnection bc = textUrl.openConnection();
				bc.setDoOutput(true);
				bc.setDoInput(true);

				// Builds a SOAP 1.2 request for the `FileUploadManage` operation. Text fields pass
				// through `htmlEncode` so characters such as & or < in the preference values do
				// not break the XML.
				bc.setRequestProperty("SOAPAction", "http://tempuri.org/FileUploadManage");
				((HttpURLConnection) bc).setRequestMethod("POST");
				bc.setRequestProperty("Content-type", "text/xml; charset=utf-8");

				File file = new File(files.get(fileIndex));
				Log.d("UploadTask", "start upload file:" + files.get(fileIndex));
				Log.d("UploadTask", "file zie:" + file.length());

				out = bc.getOutputStream();
				Writer wout = new OutputStreamWriter(out);

				wout.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
				wout.write("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " + "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
						+ "xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
				wout.write("<soap12:Body>");
				wout.write("<FileUploadManage xmlns=\"http://tempuri.org/\">");

				wout.write("<courseId>" + TextUtils.htmlEncode(courseId) + "</courseId>");
				wout.write("<referenceSourceId>" + TextUtils.htmlEncode(referenceSourceId) + "</referenceSourceId>");
				wout.write("<UploaderId>" + TextUtils.htmlEncode(uploaderId) + "</UploaderId>");
				wout.write("<metaType>" + TextUtils.htmlEncode(metaType) + "</metaType>");
				// `fileName` is the part after the last "/", for example "clip.mp4".
				wout.write("<fileName>" + TextUtils.htmlEncode(files.get(fileIndex).substring(files.get(fileIndex).lastIndexOf("/") + 1)) + "</fileName>");
				Log.d("UploadTask", files.get(fileIndex).substring(files.get(fileIndex).lastIndexOf("/") + 1));

				fin = new FileInputStream(file);

				wout.write("<medias>");
				// The file is streamed in buffer-sized pieces, each Base64-encoded on its own, so
				// the whole file is never held in memory. `totalcount` is only logged.
				totalcount = 0;
				while ((read = fin.read(buffer)) != -1) {
					Log.d("UploadTask", "" + read);
					totalcount += read;
					wout.write(Base64.encodeToString(buffer, 0, read, Base64.DEFAULT));
				}
				wout.write("</medias>");
				Log.d("UploadTask", "totalcount = " + totalcount);

				// `ext` is the text after the last ".". A resized PNG is sent with "png" even
				// though its bytes are JPEG.
				wout.write("<ext>" + TextUtils.htmlEncode(files.get(fileIndex).substring(files.get(fileIndex).lastIndexOf(".") + 1)) + "</ext>");
				Log.d("UploadTask", files.get(fileIndex).substring(files.get(fileIndex).lastIndexOf(".") + 1));

				wout.write("</FileUploadManage>");
				wout.write("</soap12:Body>");
				wout.write("</soap12:Envelope>");

				wout.flush();
				wout.close();

				// Closing the writer ends the request body, and reading the status then waits for
				// the server's reply.
				int responseCode = ((HttpURLConnection) bc).getResponseCode();
				Log.d("UploadTask", "connection.getResponseCode = " + ((HttpURLConnection) bc).getResponseCode());
				Log.d("UploadTask", "connection.getResponseMessage = " + ((HttpURLConnection) bc).getResponseMessage());
				// The reply body is searched as plain text. Only a `FileUploadManageResult` of 0
				// counts as accepted; anything else clears the folder and returns 2008.
				if (responseCode == 200) {
					InputStream cin = bc.getInputStream();
					BufferedReader rd = new BufferedReader(new InputStreamReader(cin));

					String temp;
					soapResult.setLength(0);
					while ((temp = rd.readLine()) != null) {
						soapResult.append(temp);
					}
					fin.close();

					if (soapResult.toString().indexOf("<FileUploadManageResult>0</FileUploadManageResult>") == -1) {

						if (fDirectory != null) {
							String[] children = fDirectory.list();
							for (int i = 0; i < children.length; i++) {
								new File(fDirectory, children[i]).delete();
							}
							fDirectory.delete();
						}

						return 2008;
					} else {
						Log.d("UploadTask", "stop upload file:" + files.get(fileIndex));
					}
				} else {

					if (fDirectory != null) {
						String[] children = fDirectory.list();
						for (int i = 0; i < children.length; i++) {
							new File(fDirectory, children[i]).delete();
						}
						fDirectory.delete();
					}

					// A non-200 status is returned as the result itself, and `onPostExecute`
					// treats it as a failure like any non-zero code.
					return responseCode;
				}
			}

		} catch (Exception e) {
			// Network or stream errors while posting clear the folder and yield 2009.
			if (D_METHOD)
				Log.w(TAG, "e = " + e.toString());
			e.printStackTrace();
			if (fDirectory != null) {
				String[] children = fDirectory.list();
				for (int i = 0; i < children.length; i++) {
					new File(fDirectory, children[i]).delete();
				}
				fDirectory.delete();
			}
			if (zipIndex != 0) {
				zipFile.delete();
			}
			return 2009;
		}

		// Success path: every file was accepted, so the folder is emptied and removed and `result`
		// stays 0.
		if (fDirectory != null) {
			String[] children = fDirectory.list();
			for (int i = 0; i < children.length; i++) {
				new File(fDirectory, children[i]).delete();
			}
			fDirectory.delete();
		}
		if (zipIndex != 0) {
			zipFile.delete();
		}

		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {

		// Dismissed first, whatever the outcome.
		progDialog.dismiss();

		if (D_METHOD)
			Log.w(TAG, "UploadTask result = " + result);

		// Any non-zero code, whether local, service or HTTP, leads to `sendFailMessage`. A context
		// of another type gets no callback.
		if (result != 0) {
			if (mContext instanceof ICT_Teacher_Forum_Discuss_Topic_Add_Activity) {
				((ICT_Teacher_Forum_Discuss_Topic_Add_Activity) mContext).sendFailMessage();
			} else if (mContext instanceof ICT_Teacher_Forum_Discuss_Topic_Reply_Add_Activity) {
				((ICT_Teacher_Forum_Discuss_Topic_Reply_Add_Activity) mContext).sendFailMessage();
			} else if (mContext instanceof ICT_Student_Forum_Discuss_Topic_Reply_Add_Activity) {
				((ICT_Student_Forum_Discuss_Topic_Reply_Add_Activity) mContext).sendFailMessage();
			}
		} else {
			Log.d("UploadTask", "finish upload file");
			// These values are read again here only for logging; the success callback takes no
			// arguments.
			String referenceSourceId = mSharedPreferences.getString("referenceSourceId", "");
			String metaType = mSharedPreferences.getString("mediaType", "");
			String courseId = mSharedPreferences.getString("courseId", "");
			Log.d("UploadTask", "referenceSourceId " + referenceSourceId);
			Log.d("UploadTask", "metaType " + metaType);
			Log.d("UploadTask", "courseId " + courseId);
			Log.d("UploadTask", "loadUrl javascript:uploadSuccess('" + referenceSourceId + "'," + metaType + ",'" + courseId + "')");
			if (mContext instanceof ICT_Teacher_Forum_Discuss_Topic_Add_Activity) {
				((ICT_Teacher_Forum_Discuss_Topic_Add_Activity) mContext).sendMessage();
			} else if (mContext instanceof ICT_Teacher_Forum_Discuss_Topic_Reply_Add_Activity) {
				((ICT_Teacher_Forum_Discuss_Topic_Reply_Add_Activity) mContext).sendMessage();
			} else if (mContext instanceof ICT_Student_Forum_Discuss_Topic_Reply_Add_Activity) {
				((ICT_Student_Forum_Discuss_Topic_Reply_Add_Activity) mContext).sendMessage();
			}
		}
	}

}
