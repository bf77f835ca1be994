/*
 * Downloads the URL given as the first execute argument into an mLearn folder on external storage,
 * then asks the system to open the file. onPreExecute runs on the UI thread and shows a progress
 * dialog kept in progDialog. doInBackground runs on a worker thread, saves the body and returns
 * {absolute path, Content-Type}, or null on any IOException. onPostExecute dismisses that same
 * dialog and either shows a failure alert or fires an ACTION_VIEW intent typed from the file name,
 * falling back to the server's content type.
 */
package tw.com.talnomex.mlearn.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Integer, String[]> {
	public static final boolean D = true;
	public static final String TAG = "DownloadTask";
	public static final boolean D_STATE = true;
	public static final boolean D_METHOD = true;

	public float startTime;
	public ProgressDialog progDialog;

	public Context mContext;

	public DownloadTask(Context context) {
		mContext = context;
	}

	@Override
	protected void onPreExecute() {
		// No dialog is shown if the task was cancelled before starting; otherwise the dialog is
		// indeterminate and the user can cancel it.
		if (!isCancelled())
			progDialog = ProgressDialog.show(mContext, null,
					"start downloading", true, true);
	}

	@Override
	protected String[] doInBackground(String... sUrl) {
		Log.w("doInBackground", "doing download of file");
		try {
			// Percent-encodes everything except letters, digits, unreserved marks and :/?=&, so 'a
			// b.pdf' becomes 'a%20b.pdf'. '%' is encoded too, so callers must pass an unencoded
			// URL or '%20' turns into '%2520'.
			URL url = new URL(Uri.encode(sUrl[0], ":/?=&"));
			Log.w("UI", url.toString());
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			c.setRequestMethod("GET");
			c.connect();

			String contentType = c.getContentType();
			File sd = Environment.getExternalStorageDirectory();
			File mLearn_dir = new File(sd.getAbsolutePath() + File.separator
					+ "mLearn");
			if (!mLearn_dir.exists())
				mLearn_dir.mkdir();
			Log.w(TAG, "Content-Disposition :"
					+ c.getHeaderField("Content-Disposition"));
			Log.w(TAG, "contentType = " + contentType);

			String filename = c.getHeaderField("Content-Disposition");

			String encode_filename = null;

			// Get unicode filename
			if (filename != null) {
				// Header text arrives as one char per byte, so taking the ISO-8859-1 bytes back
				// and decoding them as UTF-8 restores non-ASCII names that were sent in UTF-8.
				encode_filename = new String(filename.getBytes("iso8859-1"),
						"utf8");
			}
			Log.w(TAG, "encode_content_Disposition :" + encode_filename);

			// Give temp file name when filename do not exist.
			if (encode_filename != null)
				encode_filename = new File(encode_filename.substring(
						encode_filename.lastIndexOf("=") + 1).replace("\"", "")).getName();
			// The name is the text after the last '=' with quotes removed, and getName cuts it to
			// its last path part ('attachment; filename="a/b.pdf"' gives 'b.pdf'). An empty, '.'
			// or '..' name falls back to a timestamped name with no extension, so onPostExecute
			// then types the file by its content type.
			if (encode_filename == null || encode_filename.trim().length() == 0
					|| ".".equals(encode_filename.trim())
					|| "..".equals(encode_filename.trim())) {
				encode_filename = "Temp" + System.currentTimeMillis();
			}

			Log.w(TAG, "PATH: " + mLearn_dir.getAbsolutePath());
			Log.w(TAG, "fileName: " + encode_filename);

			File outputFile = new File(mLearn_dir, encode_filename);
			// If the file already exists, createNewFile returns false and the stream below
			// truncates and overwrites it.
			outputFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(outputFile);
			InputStream is = c.getInputStream();
			// Copies in 1024-byte chunks until read returns -1; no progress is published, which
			// matches the empty onProgressUpdate.
			byte[] buffer = new byte[1024];
			int len1 = 0;
			while ((len1 = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len1);
			}
			fos.close();
			is.close();
			String[] result = { outputFile.getAbsolutePath(), contentType };
			return result;

		} catch (IOException e) {
			// Any IOException, including a malformed URL, yields null, which onPostExecute reports
			// with a failure alert.
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
	}

	@Override
	protected void onPostExecute(String[] result) {
		if (!isCancelled()) {
			// A null result comes from an IOException in doInBackground. The alert's only button
			// has no listener, so it just closes the dialog.
			if (result == null) {
				progDialog.dismiss();
				AlertDialog.Builder builder = new
				   AlertDialog.Builder(mContext);
				 builder.setTitle("開啟檔案失敗");
				 builder.setMessage("檔案不存在...");
				 
				 builder.setNegativeButton("確定", null);
				 
				 AlertDialog dialog = builder.create();
				 dialog.show();
			} else {
				Log.w(TAG, "fileInfo[0] = " + result[0]);
				Log.w(TAG, "fileInfo[1] = " + result[1]);
				progDialog.dismiss();
				File file = new File(result[0]);
				Uri uri = Uri.fromFile(file);
				Intent intent = new Intent(Intent.ACTION_VIEW);

				if (result[0] != null
						&& (result[0].contains(".jpg") || result[0]
								.contains(".png"))) {
					intent.setDataAndType(uri, "image/*");
				} else if (result[0] != null
						&& (result[0].contains(".mp3")
								|| result[0].contains(".m4a") || result[0]
								.contains(".wav"))) {
					intent.setDataAndType(uri, "audio/*");
				} else if (result[0] != null && result[0].contains(".pdf")) {
					intent.setDataAndType(uri, "application/pdf");
				} else {
					// For octet-stream, no data or type is set. A null Content-Type goes to the
					// else branch and sets the uri with a null type.
					if ("application/octet-stream".equals(result[1])) {
						// unknown type
					} else {
						intent.setDataAndType(uri, result[1]);
					}
				}
				// startActivity throws ActivityNotFoundException when no installed app handles the
				// intent, and the catch shows an alert instead of crashing.
				try {
					mContext.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					 AlertDialog.Builder builder = new
					 AlertDialog.Builder(mContext);
					 builder.setTitle("開啟檔案失敗");
					 builder.setMessage("目前手機不支援開啟此檔案...");
					
					 builder.setNegativeButton("確定", null);
					 
					 AlertDialog dialog = builder.create();
					 dialog.show();
					 
				}

			}
		}
	}
}
