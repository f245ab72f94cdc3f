/*
 * Holds two lists, installs and uninstalls, with getters, setters and a toString that prints both;
 * the lists are kept as given and start null.
 */
package net.obbelor.teacher.entities;

import java.util.List;

public class ParentCommentList {
	private List<Install> installs;
	private List<UnInstall> uninstalls;
	
	
	
	/**
	 * 获取安装家园的列表
	 * @return installs
	 */
	public List<Install> getInstalls() {
		return installs;
	}
	/**
	 * 安装家园的列表
	 * @param installs
	 */
	public void setInstalls(List<Install> installs) {
		this.installs = installs;
	}
	/**
	 * 获取没有安装家园的列表
	 * @return uninstalls
	 */
	public List<UnInstall> getUninstalls() {
		return uninstalls;
	}
	/**
	 * 没有安装家园的列表
	 * @param uninstalls
	 */
	public void setUninstalls(List<UnInstall> uninstalls) {
		this.uninstalls = uninstalls;
	}
	
	
	
	@Override
	public String toString() {
		// Each list prints through its own toString, and a null list shows as null.
		return "ParentCommentList [installs=" + installs + ", uninstalls="
				+ uninstalls + "]";
	}

	
}
