/*
 * Holds a play or favorite count for one ring id, plus the time of its last update. Two entries
 * are equal when they share a non-null rid.
 */
package com.soldaren.ui.fun.c;

public class StatisticEntry {
	private String rid;
	private int count;
	private long timestamp;

	/**
	 * A new entry starts at count 1 with the current time.
	 */
	static StatisticEntry create(String rid) {
		return new StatisticEntry(rid);
	}

	private StatisticEntry(String rid) {
		this.rid = rid;
		this.count = 1;
		this.timestamp = System.currentTimeMillis();
	}

	StatisticEntry(String rid, int count, long timestamp) {
		this.rid = rid;
		this.count = count;
		this.timestamp = timestamp;
	}

	public int getCount() {
		return count;
	}

	public String getRid() {
		return rid;
	}

	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Refreshes the timestamp as well, so it records the last hit.
	 */
	void incrementCount() {
		this.count += 1;
		this.timestamp = System.currentTimeMillis();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		StatisticEntry that = (StatisticEntry) o;
		// An entry with a null rid equals only itself. Queue remove(entry) relies on this rid-only
		// match.
		return (this.rid != null && this.rid.equals(that.rid));
	}
}
