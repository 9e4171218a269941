/*
 * Holds two string fields, gklist and qelist, as a plain bean with a getter and setter for each.
 */
package cn.com.garmetra.lib.base.gk.bean;

public class GkQeListBean {
	private String	gklist;
	private String	qelist;

	public String getGklist() {
		return gklist;
	}

	public void setGklist(String gklist) {
		this.gklist = gklist;
	}

	public String getQelist() {
		return qelist;
	}

	public void setQelist(String qelist) {
		this.qelist = qelist;
	}
}
