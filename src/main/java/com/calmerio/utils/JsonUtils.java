/*
 * Builds a map of three ads from the "data" object of a JSON reply, one per fixed key, each read
 * from its imgUrl, type and dest fields.
 */
package com.calmerio.utils;

import com.calmerio.bean.AD;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	public static Map<String, AD> getAD(String json) {
		Map<String, AD> ads = null;
		// The map is created before parsing, so a JSONException returns whatever was put before
		// the failure. Malformed text gives an empty map, and a missing "gsb_sj_01" gives two
		// entries.
		try {
			ads = new HashMap<String, AD>();
			JSONObject json_data = new JSONObject(json).getJSONObject("data");
			
			ads.put("gsb_hot_answer_01",new AD("gsb_hot_answer_01",
					json_data.getJSONObject("gsb_hot_answer_01").getString("imgUrl"),
					json_data.getJSONObject("gsb_hot_answer_01").getInt("type"),
					json_data.getJSONObject("gsb_hot_answer_01").getString("dest")));
			
			ads.put("gsb_latest_question_01",new AD("gsb_latest_question_01",
					json_data.getJSONObject("gsb_latest_question_01").getString("imgUrl"),
					json_data.getJSONObject("gsb_latest_question_01").getInt("type"),
					json_data.getJSONObject("gsb_latest_question_01").getString("dest")));
			
			ads.put("gsb_sj_01",new AD("gsb_sj_01",
					json_data.getJSONObject("gsb_sj_01").getString("imgUrl"),
					json_data.getJSONObject("gsb_sj_01").getInt("type"),
					json_data.getJSONObject("gsb_sj_01").getString("dest")));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ads;
	}

}
