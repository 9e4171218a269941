/*
 * Plain record of measurements taken while opening a stream, such as server IP, DNS, TCP and HTTP
 * timings, final URL and rotation. toString prints all twelve fields, one per line, under a header
 * line for logging. The TCP and HTTP times are labelled tcpConTime and httpConTime.
 */
package com.sina.sinavideo.coreplayer.lqplayer;

public class LQOpenReport {
	public String serverIP;
	public int dnsTime;
	public int tcpTime;
	public int httpTime;
	public int oipTime;
	public int isOpt;
	public int sinfTime;
	public int engOpenTime;
	public int waitSurTime;
	public String finalUrl;
	public String cdnHeader;
	public int rotDegree;
	
	@Override
	public String toString() {
		String print = "------ LQMediaPlayer Open Report ------\n";
		print += "serverIP = " + serverIP + "\n";
		print += "isOpt = " + isOpt + "\n";
		print += "dnsTime = " + dnsTime + "\n";
		print += "tcpConTime = " + tcpTime + "\n";
		print += "httpConTime = " + httpTime + "\n";
		print += "oipTime = " + oipTime + "\n";
		print += "sinfTime = " + sinfTime + "\n";
		print += "engOpenTime = " + engOpenTime + "\n";
		print += "finalUrl = " + finalUrl + "\n";
		print += "cdnHeader = " + cdnHeader + "\n";
		print += "waitSurTime = " + waitSurTime + "\n";
		print += "rotDegree = " + rotDegree + "\n";
		return print;
	}
	
}
