/*
 * Builds the "activation" report, which adds device build details, telephony and SIM operator
 * data, CPU ABIs, UI language and the app signature to the common BaseReport fields. init fills
 * the common fields first and then these. toJson extends the parent's object with them under short
 * keys. A subclass can change how the signature is obtained by overriding initSignature.
 */
package com.taldatec.statistic.report;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.taldatec.statistic.util.StatUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 激活
 */
public class ActivationReport extends BaseReport {
	
	//Build
	public String brand;
	public String device;
	/**
	 * Holds Build.VERSION.CODENAME, not a release name.
	 */
	public String verName;
	public int verInt;
	public String verSdk;
	public String manufacturer;

	//Telephony manager
	public String deviceSwVersion;
	public String networkOperator;
	public String networkOperatorName;
	public int phoneType;
	public String simCountryIso;
	public String simOperator;
	public String simOperatorName;

	public String cpuAbi;
	public String language;
	
	public String signature;
	
	@Override
	public JSONObject toJson() {
		JSONObject obj = super.toJson();
		try {

			// org.json drops a key whose value is null, so any field init could not fill is absent
			// from the output.
			obj.put("brand", this.brand);
			obj.put("device", this.device);
			obj.put("verName", this.verName);
			obj.put("verInt", this.verInt);
			obj.put("verSdk", this.verSdk);
			obj.put("manuft", this.manufacturer);

			obj.put("dSwVer", this.deviceSwVersion);
			obj.put("netOp", this.networkOperator);
			obj.put("netOpN", this.networkOperatorName);
			obj.put("pType", this.phoneType);
			obj.put("simCy", this.simCountryIso);
			obj.put("simOp", this.simOperator);
			obj.put("simOpN", this.simOperatorName);

			obj.put("cpuAbi", this.cpuAbi);
			obj.put("lang", this.language);
			obj.put("sign", this.signature);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;
	}

	@Override
	public void init(Context context) {
		super.init(context);

		this.brand = Build.BRAND;
		this.device = Build.DEVICE;
		this.verName = Build.VERSION.CODENAME;
		this.verInt = Build.VERSION.SDK_INT;
		this.verSdk = Build.VERSION.SDK;
		this.manufacturer = Build.MANUFACTURER;

		TelephonyManager tm =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// Needs READ_PHONE_STATE, a runtime permission from API 23.
		try {
			this.deviceSwVersion = tm.getDeviceSoftwareVersion();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		// Unlike the software version, these telephony getters are not wrapped in a try.
		this.networkOperator = tm.getNetworkOperator();
		this.networkOperatorName = tm.getNetworkOperatorName();
		this.phoneType = tm.getPhoneType();
		this.simCountryIso = tm.getSimCountryIso();
		this.simOperator = tm.getSimOperator();
		this.simOperatorName = tm.getSimOperatorName();
		
		try {
			// The two ABIs are joined with "|". Both fields share one try: if the language lookup
			// throws, cpuAbi is kept and language stays null.
			this.cpuAbi = Build.CPU_ABI + "|" + Build.CPU_ABI2;
			this.language = context.getResources().getConfiguration().locale.getLanguage();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		// Runs last, after every other field has been set.
		initSignature(context);
	}

	@Override
	public final String getType() {
		return "activation";
	}

	protected void initSignature(Context context) {
		this.signature = StatUtils.getSignature(context, null);
	}

}
