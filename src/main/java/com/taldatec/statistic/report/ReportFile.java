/*
 * Stores whole reports as records through the inherited append and turns the stored file into an
 * upload payload. buildPayload decodes each tab-separated Base64 record into a JSON array, without
 * merging and without the envelope that EventFile adds.
 */
package com.taldatec.statistic.report;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.taldatec.statistic.common.StatFile;
import com.taldatec.statistic.common.StatWriter;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportFile extends StatFile {

	public ReportFile(Context c, String fileName, StatWriter writer) {
		super(c, fileName, writer);
	}

	public void addReport(BaseReport r) {
		append(r.toJson());
	}

	@Override
	public String buildPayload() {
		JSONObject jsonObject = null;
		JSONArray jsonArray = new JSONArray();

		String currentPayload = readContent();
		// Null only for an empty file; if every record fails to parse, the result is "[]".
		if (TextUtils.isEmpty(currentPayload)) {
			return null;
		}

		String[] ar = currentPayload.split("\t");
		for (int i = 0; i < ar.length; i++) {
			if (!TextUtils.isEmpty(ar[i])) {
				// A record that fails to decode or parse is skipped; the others still go in.
				try {
					byte[] data = Base64.decode(ar[i], Base64.DEFAULT);
					String obj = new String(data);
					jsonObject = new JSONObject(obj);
					jsonArray.put(jsonObject);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		return jsonArray.toString();
	}
}
