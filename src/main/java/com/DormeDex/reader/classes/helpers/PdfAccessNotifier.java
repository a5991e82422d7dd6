/*
 * Sends a one-off HTTPS GET to the notify URL with a pack id and uuid, on a new thread so the
 * caller never waits. The response body is read line by line and logged, and every failure ends
 * the thread quietly with no result for the caller.
 */
package com.DormeDex.reader.classes.helpers;

import android.util.Log;

import com.DormeDex.model.XanServer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class PdfAccessNotifier {

	private static final String TAG = "PdfAccessNotifier";
	private static final URI URL_TO_GET_NOTIFY = URI.create( XanServer.URL_NOTIFY );
	
	/**
	 * postPdfAccessNotify This method fires up a thread giving a call to the
	 * notify URL with the given course pack id and uuid.
	 * 
	 * @param cpid
	 * @param uuid
	 */
	public void postPdfAccessNotify(final String cpid, final String uuid) {
		new Thread(new Runnable() {
			
			public void run() {
				
				URL notifyUrl = null;
				try {
					// Values are appended after "&" unencoded: cpid "42", uuid "ab" gives the base
					// plus "&PACKID=42&UUID=ab"; a malformed result makes URI.create throw and the
					// thread returns before connecting.
					URI.create( URL_TO_GET_NOTIFY + "&PACKID=" + cpid + "&UUID=" + uuid);
					notifyUrl = new URL(URL_TO_GET_NOTIFY + "&PACKID=" + cpid + "&UUID=" + uuid);
				} catch ( Exception e ) {
					return;
				}
				try {

					// A non-HTTPS URL fails this cast, and the exception is caught and printed
					// below.
					HttpsURLConnection connection = (HttpsURLConnection) notifyUrl
							.openConnection();
					connection.connect();
					// Any status other than 200 ends the thread without reading or logging the
					// body.
					if (connection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
						return;
					}

					// read the response
					InputStream is = null;
					is = XanServer.getRequestResponse(connection);

					BufferedReader in = new BufferedReader(
							new InputStreamReader(is));
					String decodedString;
					StringBuffer sb = new StringBuffer("");
					String nl = System.getProperty("line.separator");
					while ((decodedString = in.readLine()) != null) {
						sb.append(decodedString + nl);
					}

					Log.d(TAG,
							"return from AccessNotifier HTTP_GET :"
									+ sb.toString());
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
		}).start();
	}
}
