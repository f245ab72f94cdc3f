/*
 * Holds six strings filled only through setters: etime, stime, tgaccount, tgpwd, ip and port. It
 * can also tell whether both ip and port are present.
 */
package net.obbelor.teacher.entities;

/**
 * 用来用户存储群发服务返回来的服务器IP,端口，用户密码等信息
 */
public class TGUserInfo {

	private String etime;
	private String stime;
	private String tgaccount;
	private String tgpwd;
	private String ip;
	private String port;

	/**
	 * 判断群发配置信息是否加载完毕
	 */
	public boolean isCanDoLogin() {
		// True only when ip and port are both non-null and non-empty. A value made only of spaces
		// still counts as present.
		return (this.ip != null && !"".equals(this.ip)
				&& this.port != null && !"".equals(this.port));
	}

	public String getIp() {
		// Unlike getPort, returns null for a missing or empty ip and trims only a present one.
		return ip != null && !"".equals(ip) ? ip.trim() : null;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPort() {
		// Removes surrounding spaces, e.g. " 8080 " becomes "8080".
		return port.trim();
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getEtime() {
		return etime;
	}

	public void setEtime(String etime) {
		this.etime = etime;
	}

	public String getStime() {
		return stime;
	}

	public void setStime(String stime) {
		this.stime = stime;
	}

	public String getTgaccount() {
		return tgaccount;
	}

	public void setTgaccount(String tgaccount) {
		this.tgaccount = tgaccount;
	}

	public String getTgpwd() {
		return tgpwd;
	}

	public void setTgpwd(String tgpwd) {
		this.tgpwd = tgpwd;
	}

	@Override
	public String toString() {
		return "TGUserInfo [etime=" + etime + ", stime=" + stime
				+ ", tgaccount=" + tgaccount + ", tgpwd=" + tgpwd + ", ip="
				+ ip + ", port=" + port + "]";
	}

}
