/*
 * Plain holder of an error type and code; toString formats them as a multi-line log block.
 */
package com.sina.sinavideo.coreplayer.lqplayer;

public class LQErrorReport {
	public int errType;
	public int errCode;

	@Override
	public String toString() {
		String print = "------ LQMediaPlayer Error Report ------\n";
		print += "errType = " + errType + "\n";
		print += "errCode = " + errCode + "\n";
		return print;
	}
}
