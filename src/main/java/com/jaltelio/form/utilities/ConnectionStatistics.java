/*
 * Keeps running averages of template, content and screen times, the share of fetches served from
 * cache and transfer speeds. getConnectionInfo formats them as translated text lines. Each setter
 * folds one new sample into its average.
 */
package com.jaltelio.form.utilities;

import com.jaltelio.swingx.translator.Translator;

import java.text.DecimalFormat;

public class ConnectionStatistics {

	private Translator translator = Translator.getInstance();

	private long templateCount = 0;

	private double averageTemplate = 0D;

	private long contentCount = 0;

	private double averageContent = 0D;

	private long screenCount = 0;

	private double averageScreen = 0D;

	private long fetchCount = 0;

	private long cacheCount = 0;

	private double averageCache = 0D;

	private DecimalFormat decForm = new DecimalFormat("#,###,###.00");

	private long totalBytes = 0L;

	private long totalMilliSeconds = 0L;

	private double currentKilobytesPerSecond = 0D;

	public void setTemplateLoadTime(long templateLoadTime) {
		// Rebuilds the previous sum as average times count, adds the sample and divides by the new
		// count: average 100 over 2 samples plus 400 gives 600 / 3 = 200.
		double temp = (averageTemplate * templateCount) + templateLoadTime;
		templateCount += 1;
		averageTemplate = temp / templateCount;
	}

	public void setContentLoadTime(long contentLoadTime) {
		double temp = (averageContent * contentCount) + contentLoadTime;
		contentCount += 1;
		averageContent = temp / contentCount;
	}

	public void setScreenTime(long screenTime) {
		double temp = (averageScreen * screenCount) + screenTime;
		screenCount += 1;
		averageScreen = temp / screenCount;
	}

	public void setFetchMethod(boolean bCache) {
		fetchCount += 1;
		if (bCache) {
			cacheCount += 1;
		}
		// Computed in long arithmetic before becoming a double, so the percentage is whole: 1
		// cached of 3 fetches gives 33.
		averageCache = (100 * cacheCount) / fetchCount;
	}

	/**
	 * Leaves the cache percentage and the speed totals untouched.
	 */
	public void reset() {
		templateCount = 0;
		averageTemplate = 0D;
		contentCount = 0;
		averageContent = 0D;
		screenCount = 0;
		averageScreen = 0D;
		fetchCount = 0;
		cacheCount = 0;
	}

	public String getConnectionInfo() {
		StringBuffer sbInfo = new StringBuffer();
		sbInfo.append(translator.translate("Laden Formular: \t") + decForm.format(averageTemplate) + "ms\r\n");
		sbInfo.append(translator.translate("Laden Inhalt: \t\t") + decForm.format(averageContent) + "ms\r\n");
		sbInfo.append(translator.translate("Anzeigen Vorgang: \t") + decForm.format(averageScreen) + "ms\r\n");
		sbInfo.append(
				translator.translate("Ladevorg\u00e4nge: \t\t") + fetchCount + ", " + translator.translate("davon Cache: \t"
						+ cacheCount + " (" + decForm.format(averageCache) + "%)\r\n"));
		// The overall figure divides the byte and millisecond totals in long arithmetic, using 1
		// as divisor while no time has been recorded.
		sbInfo.append(translator.translate("kByte/Sek. (\u00d8/akt.): \t")
				+ decForm.format(totalBytes / (totalMilliSeconds == 0 ? 1 : totalMilliSeconds)) + " / "
				+ decForm.format(getCurrentSpeed()));
		return sbInfo.toString();
	}

	public void addSpeedData(long bytes, long milliseconds) {
		// Only transfers above 500 bytes with positive time count. Bytes per millisecond in long
		// division equals kilobytes per second, so 1000 bytes in 3 ms gives 333.
		if (bytes > 500L && milliseconds > 0L) {
			totalBytes += bytes;
			totalMilliSeconds += milliseconds;
			currentKilobytesPerSecond = bytes / milliseconds;
		}
	}

	public double getCurrentSpeed() {
		return currentKilobytesPerSecond;
	}
}
