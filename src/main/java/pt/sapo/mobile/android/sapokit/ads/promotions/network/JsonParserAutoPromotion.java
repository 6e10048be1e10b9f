/*
 * Turns a promotion response body into an AutoPromotionBean: fields come from the nested ad
 * object, and the TTL date string becomes epoch milliseconds. A zero TTL or a 1x1 size yields an
 * empty bean.
 */
package pt.sapo.mobile.android.sapokit.ads.promotions.network;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

import pt.sapo.mobile.android.sapokit.ads.promotions.bean.AutoPromotionBean;

public class JsonParserAutoPromotion {
	private static final String AD_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * One formatter is shared by every call; it reads TTLs in the device's default time zone.
	 */
	private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
			AD_TIME_FORMAT);

	public static AutoPromotionBean parseAutoPromotion(
			final String dataFetchedFromUrl) throws JSONException,
			ParseException, IOException {

		final JSONObject jsonObject = new JSONObject(dataFetchedFromUrl);

		final JSONObject jsonAutoPromotionObject = jsonObject
				.getJSONObject("ad");

		final String viewURL = jsonAutoPromotionObject.getString("viewURL");
		final String imageURL = jsonAutoPromotionObject.getString("imageURL");
		final String targetURL = jsonAutoPromotionObject.getString("targetURL");
		// A missing key makes getString throw JSONException; a TTL not matching AD_TIME_FORMAT
		// makes parse throw ParseException.
		final String ttl = jsonAutoPromotionObject.getString("TTL");
		final String size = jsonAutoPromotionObject.getString("size");
		final String titleText = jsonAutoPromotionObject.getString("titleText");
		final String actionText = jsonAutoPromotionObject
				.getString("actionText");

		final long time = simpleDateFormat.parse(ttl).getTime();
		AutoPromotionBean autoPromotionBean = null;

		// Interned strings are the same reference exactly when their contents match, so this is a
		// content check.
		if (time == 0 || size.intern() == "1x1".intern()) {
			// the fetched promotion is to be ignored if the size is "1x1" or
			// the TTL is zero
			autoPromotionBean = new AutoPromotionBean();
		} else {
			autoPromotionBean = new AutoPromotionBean(titleText, imageURL,
					actionText, time, viewURL, targetURL);
		}

		return autoPromotionBean;
	}

}
