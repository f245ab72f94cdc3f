/*
 * Serializable settings holder that groups two sets of integer fields, one in Msg and one in Mine,
 * next to a standalone luboif value. Callers build a ColumnShow and attach Msg and Mine objects
 * through its setters. The two nested types are inner classes, not static ones, so an instance
 * needs an enclosing ColumnShow and is created as outer.new Msg() or outer.new Mine(). The outer
 * object only stores these references and does not read their values.
 */
package net.obbelor.teacher.entities;

import java.io.Serializable;

public class ColumnShow implements Serializable {

	private static final long serialVersionUID = 6889349971557259735L;

	
	private Msg msg;
	private Mine mine;
	/**
	 * Starts at 2 until setLuboif replaces it. The class assigns no other meaning to the number.
	 */
	private int luboif = 2;
	
	

	public Msg getMsg() {
		return msg;
	}

	public void setMsg(Msg msg) {
		this.msg = msg;
	}

	public Mine getMine() {
		return mine;
	}

	public void setMine(Mine mine) {
		this.mine = mine;
	}

	public int getLuboif() {
		return luboif;
	}

	public void setLuboif(int luboif) {
		this.luboif = luboif;
	}

	/**
	 * Nine int fields, each with its own getter and setter. Each field starts at 0 and has no
	 * range check.
	 */
	public class Msg {

		private int bbs;
		private int yyb;
		private int activity;
		private int note;
		private int cook;
		private int attend;
		private int weekplan;
		private int news;
		private int classgb;
		
		
		
		public int getClassgb() {
			return classgb;
		}

		public void setClassgb(int classgb) {
			this.classgb = classgb;
		}

		public int getYyb() {
			return yyb;
		}

		public void setYyb(int yyb) {
			this.yyb = yyb;
		}

		public int getBbs() {
			return bbs;
		}

		public void setBbs(int bbs) {
			this.bbs = bbs;
		}

		public int getActivity() {
			return activity;
		}

		public void setActivity(int activity) {
			this.activity = activity;
		}

		public int getNote() {
			return note;
		}

		public void setNote(int note) {
			this.note = note;
		}

		public int getCook() {
			return cook;
		}

		public void setCook(int cook) {
			this.cook = cook;
		}

		public int getAttend() {
			return attend;
		}

		public void setAttend(int attend) {
			this.attend = attend;
		}

		public int getWeekplan() {
			return weekplan;
		}

		public void setWeekplan(int weekplan) {
			this.weekplan = weekplan;
		}

		public int getNews() {
			return news;
		}

		public void setNews(int news) {
			this.news = news;
		}
		
		
		
	}
	
	
	/**
	 * Seven int fields with plain accessors, all starting at 0. Like Msg, it is an inner class and
	 * holds a hidden reference to its ColumnShow.
	 */
	public class Mine {

		private int shop;
		private int photo;
		private int video;
		private int appmanager;
		private int ranklist;
		private int o2o;
		private int yzb;
		
		public int getYzb() {
			return yzb;
		}

		public void setYzb(int yzb) {
			this.yzb = yzb;
		}

		public int getO2o() {
			return o2o;
		}

		public void setO2o(int o2o) {
			this.o2o = o2o;
		}

		public int getShop() {
			return shop;
		}

		public void setShop(int shop) {
			this.shop = shop;
		}

		public int getPhoto() {
			return photo;
		}

		public void setPhoto(int photo) {
			this.photo = photo;
		}

		public int getVideo() {
			return video;
		}

		public void setVideo(int video) {
			this.video = video;
		}

		public int getAppmanager() {
			return appmanager;
		}

		public void setAppmanager(int appmanager) {
			this.appmanager = appmanager;
		}

		public int getRanklist() {
			return ranklist;
		}

		public void setRanklist(int ranklist) {
			this.ranklist = ranklist;
		}
		
		
	}
	

}
