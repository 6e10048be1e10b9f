/*
 * Performs the HTTP GETs behind the promotion handler: fetching and parsing a promotion
 * description, saving a promotion image into the cache directory, and requesting a print URL. The
 * constructor gathers the values substituted into promotion URL templates and obtains the HTTP
 * client once. Each method consumes the response entity so the connection is released. I/O
 * failures are thrown to the caller, while unusable promotion content becomes an empty
 * AutoPromotionBean.
 */
package pt.sapo.mobile.android.sapokit.ads.promotions.network;

import android.content.Context;
import android.provider.Settings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

import pt.sapo.mobile.android.sapokit.ads.promotions.HttpClientConfiguration;
import pt.sapo.mobile.android.sapokit.ads.promotions.bean.AutoPromotionBean;
import pt.sapo.mobile.android.sapokit.common.Log;
import pt.sapo.mobile.android.sapokit.http.MyHttpClient;

public class ServerCommunicationsAutoPromotion {

	private static final String TAG = "ServerCommunicationsAutoPromotion";

	private static final int ZONE_ID = 3631;

	private HttpClient httpClient;
	private File cacheDir;
	private String appId;
	private String secureId;
	private String frameSize;

	public ServerCommunicationsAutoPromotion(final Context context, int[] size) {

		this.httpClient = MyHttpClient.getInstance(
				HttpClientConfiguration.getInstance(context, 4000))
				.getHttpClient(true);
		this.cacheDir = context.getCacheDir();
		this.appId = context.getApplicationContext().getPackageName();
		this.secureId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// size must hold at least two values; {320, 50} becomes 320x50.
		this.frameSize = size[0] + "x" + size[1];
	}

	public AutoPromotionBean downloadPromotion(final String url)
			throws IOException {
		AutoPromotionBean autoPromotionBean = null;

		String requestUrl = url;
		// Only URLs containing the positional placeholder are formatted, with ZONE_ID, package
		// name, ANDROID_ID and frame size as arguments 1 to 4; %1$s thus becomes 3631.
		if (requestUrl.contains("%1$s")) {
			requestUrl = String
					.format(url, ZONE_ID, appId, secureId, frameSize);
		}

		Log.v(TAG, "request auto promotion: " + requestUrl);

		final HttpGet httpGet = new HttpGet(requestUrl);
		// An IOException from execute or from reading the body is not caught here; it reaches the
		// handler, which retries.
		final HttpResponse response = httpClient.execute(httpGet);

		final HttpEntity httpEntity = response.getEntity();

		if (httpEntity != null) {
			try {
				if (response.getStatusLine() != null
						&& response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String encoding = EntityUtils.getContentCharSet(httpEntity);
					if (encoding == null) {
						// UTF8 is Java's alias for UTF-8, used when the Content-Type names no
						// charset.
						encoding = "UTF8";
					}

					// A non-200 status skips parsing, leaving the bean null, so the final return
					// substitutes an empty one.
					final String finalResult = EntityUtils.toString(httpEntity,
							encoding);
					autoPromotionBean = JsonParserAutoPromotion
							.parseAutoPromotion(finalResult);
				}
			} catch (final ParseException e) {
				// the fetched promotion is to be ignored
				if (Log.isVerbose())
					Log.v(TAG, "error when parsing auto promotion response: "
							+ e.getMessage());

				// This is java.text.ParseException, thrown by the parser for a TTL in the wrong
				// format.
				return new AutoPromotionBean();
			} catch (final JSONException jsonException) {
				// the fetched promotion is to be ignored
				if (Log.isVerbose())
					Log.v(TAG, "error when parsing auto promotion response: "
							+ jsonException.getMessage());

				return new AutoPromotionBean();
			} finally {
				// release the connection
				httpEntity.consumeContent();
			}
		} else {
			// the fetched promotion is to be ignored
			return new AutoPromotionBean();
		}

		// a response other than 200 yields an empty promotion
		return autoPromotionBean != null ? autoPromotionBean
				: new AutoPromotionBean();
	}

	public String downloadAutoPromotionImage(final String imageUrl)
			throws FileNotFoundException, ClientProtocolException, IOException {
		OutputStream fos = null;
		HttpEntity entity = null;
		InputStream is = null;
		final byte[] buffer = new byte[8192]; // read 8K at a time
		try {
			Log.v(TAG,
					"downloadAutoPromotionImage() - Fetching url=" + imageUrl);
			HttpGet request = new HttpGet(imageUrl);
			HttpResponse response = this.httpClient.execute(request);
			entity = response.getEntity();
			// An error status brings an error page, not the image: the handler retries.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new IOException("image not served: " + response.getStatusLine());
			}
			// The body goes to a fixed temporary name first and is moved onto autoPromotionBitmap
			// only after the whole stream is read. A read that fails midway therefore leaves the
			// previous image in place. Every call reuses both names, so only one image is kept.
			File tmpFileToSaveAutoPromotionImage = new File(this.cacheDir,
					"tmpAutoPromotionBitmap");
			if (tmpFileToSaveAutoPromotionImage.exists()) {
				tmpFileToSaveAutoPromotionImage.delete();
			}
			tmpFileToSaveAutoPromotionImage.createNewFile();
			fos = new FileOutputStream(tmpFileToSaveAutoPromotionImage);

			is = entity.getContent();

			int readBytes = is.read(buffer);
			while (readBytes != -1) {
				fos.write(buffer, 0, readBytes);
				readBytes = is.read(buffer);
			}
			String imageName = "autoPromotionBitmap";

			File bitmapFile = new File(this.cacheDir, imageName);
			final boolean renamed = tmpFileToSaveAutoPromotionImage
					.renameTo(bitmapFile);
			// A failed rename deletes the temporary copy and throws, so the handler retries just
			// as for a network error.
			if (!renamed) {
				Log.e(TAG,
						"downloadAutoPromotionImage() - File NOT renamed! No file to store.");
				tmpFileToSaveAutoPromotionImage.delete();
				throw new IOException("could not rename tmp file.");
			}
			Log.d(TAG, "downloadAutoPromotionImage() - File from URL "
					+ imageUrl + " successfully stored");

			return bitmapFile.getAbsolutePath();
		} finally {
			// Each resource is closed on its own and its close error is swallowed. One failing
			// close then neither skips the others nor hides an exception from the try block.
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
				}
			}
			if (entity != null) {
				try {
					entity.consumeContent();
				} catch (IOException e) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}

	}

	public boolean printPromotion(final String url) throws IOException {

		Log.v(TAG, "print promotion: " + url);

		final HttpGet httpGet = new HttpGet(url);
		final HttpResponse response = httpClient.execute(httpGet);

		final HttpEntity httpEntity = response.getEntity();

		if (httpEntity != null) {
			try {
				if (response.getStatusLine() != null
						&& response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// Success requires only a 200 status with a body; the body itself is discarded
					// unread.
					return true;
				}
			} finally {
				// release the connection
				httpEntity.consumeContent();
			}
		}

		// A missing body or any other status gives false, which the handler only logs.
		return false;
	}

}
