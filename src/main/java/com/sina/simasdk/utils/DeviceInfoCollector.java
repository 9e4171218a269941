/*
 * Gathers device, hardware, identifier, network, SIM and location attributes from the
 * device.info.lib module classes and merges them into one flat map keyed by attribute name.
 * Bluetooth, ABI, build, display, ID, NFC, sensor and fingerprint data, plus the memory totals,
 * are read once into static maps and reused on later calls. Battery, location, available memory,
 * network and SIM data are read again on every call. Each getter catches every Throwable, so a
 * module that fails loses only its own keys and does not stop the rest of the collection. The
 * modules that take a context get it from AppContext.getContext(), so setContext() must have run
 * first.
 */
package com.sina.simasdk.utils;

import device.info.lib.modules.AbiInfo;
import device.info.lib.modules.BatteryInfo;
import device.info.lib.modules.BluetoothInfo;
import device.info.lib.modules.BuildInfo;
import device.info.lib.modules.DisplayInfo;
import device.info.lib.modules.FingerprintInfo;
import device.info.lib.modules.IdInfo;
import device.info.lib.modules.LocationInfo;
import device.info.lib.modules.MemoryInfo;
import device.info.lib.modules.NetworkStateInfo;
import device.info.lib.modules.NfcInfo;
import device.info.lib.modules.SensorInfo;
import device.info.lib.modules.SimInfo;

import android.annotation.SuppressLint;
import android.hardware.Sensor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceInfoCollector {

	/**
	 * Each cache is filled once and then handed back directly; a non-empty size is what marks it
	 * as filled. The maps are written only inside synchronized methods.
	 */
	private static Map<String, Object> bluetoothCache = new HashMap<String, Object>();
	private static Map<String, Object> abiCache = new HashMap<String, Object>();
	private static Map<String, Object> buildCache = new HashMap<String, Object>();
	private static Map<String, Object> displayCache = new HashMap<String, Object>();
	private static Map<String, Object> idCache = new HashMap<String, Object>();
	private static Map<String, Object> memoryCache = new HashMap<String, Object>();
	private static Map<String, Object> nfcCache = new HashMap<String, Object>();
	private static Map<String, Object> sensorCache = new HashMap<String, Object>();
	private static Map<String, Object> fingerprintCache = new HashMap<String, Object>();

	public static Map<String, Object> getDeviceInfo() {
		// A new map on each call, so callers can change the result without touching the caches.
		// When two sources use the same key, the later putAll replaces the earlier entry.
		Map<String, Object> result = new HashMap<String, Object>();
		result.putAll(getBatteryInfo());
		result.putAll(getBluetoothInfo());
		result.putAll(getAbiInfo());
		result.putAll(getBuildInfo());
		result.putAll(getDisplayInfo());
		result.putAll(getIdInfo());
		result.putAll(getLocationInfo());
		result.putAll(getMemoryInfo());
		result.putAll(getNetworkInfo());
		result.putAll(getNfcInfo());
		result.putAll(getSimInfo());
		result.putAll(getSensorInfo());
		result.putAll(getFingerprintInfo());
		return result;
	}

	private static Map<String, Object> getBatteryInfo() {
		Map<String, Object> batteryInfo = new HashMap<String, Object>();
		try {
			// A failure part of the way through keeps the keys already put: if getHealth() throws,
			// only batteryTechnology is returned.
			BatteryInfo info = new BatteryInfo(AppContext.getContext());
			batteryInfo.put("batteryTechnology", info.getTechnology());
			batteryInfo.put("batteryHealth", info.getHealth());
			batteryInfo.put("batteryVoltage", info.getVoltage());
			batteryInfo.put("isBatteryPresent", info.isPresent());
			batteryInfo.put("batteryPercentage", info.getPercentage());
			batteryInfo.put("isDeviceCharging", info.isCharging());
			batteryInfo.put("batteryTemperature", info.getTemperature());
			batteryInfo.put("chargingSource", info.getChargingSource());
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		return batteryInfo;
	}

	@SuppressLint("MissingPermission")
	private static synchronized Map<String, Object> getBluetoothInfo() {
		try {
			// If an exception comes before the first put, the cache stays empty and the next call
			// tries again. If it comes after a put, the partial cache counts as filled from then
			// on.
			if (bluetoothCache.size() > 0)
				return bluetoothCache;
			BluetoothInfo info = new BluetoothInfo(AppContext.getContext());
			bluetoothCache.put("bluetoothMAC", info.getMac());
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		return bluetoothCache;
	}

	private static synchronized Map<String, Object> getAbiInfo() {
		try {
			if (abiCache.size() > 0)
				return abiCache;
			AbiInfo info = new AbiInfo();
			abiCache.put("abis", info.getAbis());
			abiCache.put("abis32", info.getAbis32());
			abiCache.put("abis64", info.getAbis64());
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		return abiCache;
	}

	private static synchronized Map<String, Object> getBuildInfo() {
		try {
			if (buildCache.size() > 0)
				return buildCache;
			BuildInfo info = new BuildInfo(AppContext.getContext());
			buildCache.put("imei", info.getImei());
			buildCache.put("screenDisplayID", info.getScreenDisplayId());
			buildCache.put("buildVersionCodeName", info.getBuildVersionCodeName());
			buildCache.put("buildVersionIncrementa", info.getBuildVersionIncremental());
			buildCache.put("buildVersionSDK", info.getBuildVersionSdk());
			buildCache.put("buildID", info.getBuildId());
			buildCache.put("manufacturer", info.getManufacturer());
			buildCache.put("model", info.getModel());
			buildCache.put("osCodeName", info.getOsCodeName());
			buildCache.put("osVersion", info.getOsVersion());
			buildCache.put("radioVer", info.getRadioVersion());
			buildCache.put("product", info.getProduct());
			buildCache.put("device", info.getDevice());
			buildCache.put("board", info.getBoard());
			buildCache.put("hardware", info.getHardware());
			// The bootloader value is read straight from android.os.Build, not through the module.
			buildCache.put("bootloader", android.os.Build.BOOTLOADER);
			buildCache.put("fingerprint", info.getFingerprint());
			buildCache.put("isDeviceRooted", info.isDeviceRooted());
			buildCache.put("buildBrand", info.getBuildBrand());
			buildCache.put("buildHost", info.getBuildHost());
			buildCache.put("buildTags", info.getBuildTags());
			buildCache.put("buildTime", info.getBuildTime());
			buildCache.put("buildUser", info.getBuildUser());
			buildCache.put("buildVersionRelease", info.getBuildVersionRelease());
			buildCache.put("phoneType", info.getPhoneType());
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		return buildCache;
	}

	private static synchronized Map<String, Object> getDisplayInfo() {
		try {
			if (displayCache.size() > 0)
				return displayCache;
			DisplayInfo info = new DisplayInfo(AppContext.getContext());
			displayCache.put("resolution", info.getResolution());
			displayCache.put("density", info.getDensity());
			displayCache.put("refreshRate", info.getRefreshRate());
			displayCache.put("physicalSize", info.getPhysicalSize());
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		return displayCache;
	}

	@SuppressLint("MissingPermission")
	private static synchronized Map<String, Object> getIdInfo() {
		try {
			if (idCache.size() > 0)
				return idCache;
			IdInfo info = new IdInfo(AppContext.getContext());
			idCache.put("pseudoUniqueId", info.getPseudoUniqueId());
			idCache.put("androidId", info.getAndroidId());
			idCache.put("gsfId", info.getGsfId());
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		return idCache;
	}

	@SuppressLint("MissingPermission")
	private static Map<String, Object> getLocationInfo() {
		Map<String, Object> locationInfo = new HashMap<String, Object>();
		try {
			LocationInfo info = new LocationInfo(AppContext.getContext());
			// Expects at least two values, latitude first; a null or shorter array throws, is
			// caught, and gives an empty map.
			double[] coordinates = info.getCoordinates();
			locationInfo.put("latitude", coordinates[0]);
			locationInfo.put("longitude", coordinates[1]);
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}

		return locationInfo;
	}

	private static Map<String, Object> getMemoryInfo() {
		Map<String, Object> memoryInfo = new HashMap<String, Object>();
		try {
			MemoryInfo info = new MemoryInfo(AppContext.getContext());
			// The totals come from the cache. If getMemoryTotals throws, the available sizes are
			// not added either.
			memoryInfo.putAll(getMemoryTotals(info));
			memoryInfo.put("availableInternalMemorySize", info.getAvailableInternalMemorySize());
			memoryInfo.put("availableExternalMemorySize", info.getAvailableExternalMemorySize());
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		return memoryInfo;
	}

	/**
	 * This has no catch of its own, so an exception reaches getMemoryInfo. Once the cache is
	 * filled, the info passed in is not used.
	 */
	private static synchronized Map<String, Object> getMemoryTotals(MemoryInfo info) {
		if (memoryCache.size() > 0)
			return memoryCache;
		memoryCache.put("totalRAM", info.getTotalRam());
		memoryCache.put("totalInternalMemorySize", info.getTotalInternalMemorySize());
		memoryCache.put("totalExternalMemorySize", info.getTotalExternalMemorySize());
		return memoryCache;
	}

	private static Map<String, Object> getNetworkInfo() {
		Map<String, Object> networkInfo = new HashMap<String, Object>();
		try {
			NetworkStateInfo info = new NetworkStateInfo(AppContext.getContext());
			networkInfo.put("isNetworkAvailable", info.isNetworkAvailable());
			networkInfo.put("isWifiEnabled", info.isWifiEnabled());
			networkInfo.put("ipv4Address", info.getIpv4Address());
			networkInfo.put("ipv6Address", info.getIpv6Address());
			networkInfo.put("wifiSSID", info.getWifiSsid());
			networkInfo.put("wifiLinkSpeed", info.getWifiLinkSpeed());
			networkInfo.put("wifiBSSID", info.getWifiBssid());
			networkInfo.put("wifiMAC", info.getWifiMac());
			networkInfo.put("networkType", info.getNetworkType());
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		return networkInfo;
	}

	private static synchronized Map<String, Object> getNfcInfo() {
		try {
			if (nfcCache.size() > 0)
				return nfcCache;
			NfcInfo info = new NfcInfo(AppContext.getContext());
			nfcCache.put("isNfcPresent", info.isPresent());
			nfcCache.put("isNfcEnabled", info.isEnabled());
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		return nfcCache;
	}

	private static Map<String, Object> getSimInfo() {
		Map<String, Object> simInfo = new HashMap<String, Object>();
		try {
			SimInfo info = new SimInfo(AppContext.getContext());
			simInfo.put("imsi", info.getImsi());
			simInfo.put("simSerial", info.getSimSerial());
			simInfo.put("country", info.getCountry());
			simInfo.put("carrier", info.getCarrier());
			simInfo.put("isSimNetworkLocked", info.isNetworkLocked());
			simInfo.put("isMultiSim", info.isMultiSim());
			simInfo.put("numberOfActiveSim", info.getNumberOfActiveSim());
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		return simInfo;
	}

	private static synchronized Map<String, Object> getSensorInfo() {
		try {
			if (sensorCache.size() > 0)
				return sensorCache;
			SensorInfo info = new SensorInfo(AppContext.getContext());
			List<Sensor> deviceSensors = info.getSensors();
			// Each sensor adds five keys, its name plus a suffix: a sensor named X gives X_vendor,
			// X_version, X_power and so on. Sensors with the same name overwrite one another, so
			// only the last one's values remain. A null list throws and is caught, which leaves
			// the cache empty.
			for (Sensor sensor : deviceSensors) {
				sensorCache.put(sensor.getName() + "_vendor", sensor.getVendor());
				sensorCache.put(sensor.getName() + "_version", sensor.getVersion());
				sensorCache.put(sensor.getName() + "_power", sensor.getPower());
				sensorCache.put(sensor.getName() + "_sensorResolution", sensor.getResolution());
				sensorCache.put(sensor.getName() + "_maximumRange", sensor.getMaximumRange());
			}

		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		return sensorCache;
	}

	@SuppressLint("MissingPermission")
	private static synchronized Map<String, Object> getFingerprintInfo() {
		try {
			if (fingerprintCache.size() > 0)
				return fingerprintCache;
			FingerprintInfo info = new FingerprintInfo(AppContext.getContext());
			fingerprintCache.put("isFingerprintSensorPresent", info.isPresent());
			fingerprintCache.put("areFingerprintsEnrolled", info.areEnrolled());
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		return fingerprintCache;
	}

}
