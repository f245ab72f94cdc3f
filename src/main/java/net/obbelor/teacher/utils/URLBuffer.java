/*
 * Collects URLs and joins them with commas, and sum is the count at which isLast reports the batch
 * complete. Example: with sum 3, adding a, b and c makes isLast true and toString give "a,b,c";
 * clear resets both.
 */
package net.obbelor.teacher.utils;

import android.util.Log;

import java.util.Vector;

public class URLBuffer {
	private int sum;
	private Vector<String> buffer;

	public URLBuffer() {
		buffer = new Vector<String>();
	}

	public int getSum() {
		return sum;
	}

	public void setSum(int sum) {
		this.sum = sum;
	}

	public String toString() {
		Log.e("URLBuffer","提交的url数量size:"+buffer.size());
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < buffer.size(); i++) {
			if (i == buffer.size() - 1) {
				b.append(buffer.get(i));
			} else {
				b.append(buffer.get(i)).append(",");
			}
		}
		return b.toString();
	}

	public boolean isLast() {
		return buffer.size() == sum;
	}

	public synchronized void add(String url) {
		buffer.add(url);
	}

	public void remove(String url) {
		buffer.remove(url);
	}

	public void clear() {
		sum = 0;
		buffer.clear();
	}
}
