/*
 * Fetches the body of a URL off the main thread and hands it to an ApiCallback. execute() runs
 * doInBackground, which calls the static getRequest with the URL given to the constructor.
 * onPostExecute then passes a non-null body to the callback on the UI thread; a failed request
 * yields null, and the callback is never called.
 */
package lt.alberel.messenger.CustomHttpManager;

import android.os.AsyncTask;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import lt.alberel.messenger.utils.Logger;

public class ApiRequest extends AsyncTask<String, String, String> {
	private String url;
	private ApiCallback mCallback;
	/**
	 * Static, so all requests share it; each getRequest call overwrites it with the status of the
	 * latest connection.
	 */
	private static int responseCode = -1;

	/**
	 * Constructor for ApiRequest
	 *
	 * @param url
	 * Address used to open connection to server
	 * @param callback
	 * Parameter for Callback methods used to return response from server
	 */
	public ApiRequest(String url, ApiCallback callback)
	{
		super();
		this.mCallback = callback;
		this.url = url;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		return getRequest(url);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// Null means getRequest caught an exception, so failures reach no callback.
		if (result != null) {
			if (mCallback != null) {
				mCallback.onSuccess(result);
			}
		}
	}

	public static String getRequest(String urlString) {
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(urlString);
			urlConnection = (HttpURLConnection) url.openConnection();
			responseCode = urlConnection.getResponseCode();

			InputStream in = urlConnection.getInputStream();
			InputStreamReader isw = new InputStreamReader(in);

			int data = isw.read();
			StringBuilder response = new StringBuilder();
			while (data != -1) {
				char current = (char) data;
				data = isw.read();
				response.append(current);
			}
			Logger.e("result : " + response.toString());
			return response.toString();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		return null;
	}
}
