/*
 * Provides a shared in-memory cache that wraps each value in an Entry stamped with its insertion
 * time and expiry. push wraps and stores a value, and get unwraps it, dropping an entry it finds
 * expired, so expiry is checked only on read.
 */
package com.norsano.data.network;

import android.support.v4.util.LruCache;

/**
 * 内存cache. 内部维护一个LruCache. 可以通过自定义key和value来保存数据.
 */
public class DataCache {

	/**
	 * 默认缓存时间（一天）.
	 */
	private static final long DEFAULT_CACHE_DURATION = 1000 * 3600 * 24;

	/**
	 * 用于所有对象的统一cache, 外层加一个entry.
	 */
	private LruCache<String, Entry> mCache;

	/**
	 * 提供单例模式.
	 */
	private static DataCache mSelf;

	/**
	 * 获取单例对象.
	 */
	public static synchronized DataCache getInstance() {
		if (mSelf == null)
			mSelf = new DataCache();
		return mSelf;
	}

	/**
	 * 初始化构造函数,创建Cache.
	 */
	public DataCache() {
		// 先获取当前vm剩余内存大小，并取其1/8作为缓存空间.
		final int freeMemory = (int) (Runtime.getRuntime().maxMemory() - Runtime
				.getRuntime().totalMemory()) / 8;
		// The int cast applies to the memory difference before the division by 8. For example, 256
		// MB max and 64 MB in use give 201326592 / 8 = 25165824 as maxSize.
		mCache = new LruCache<String, Entry>(freeMemory);
	}

	/**
	 * 设置cache.
	 * 
	 * @param key
	 *            为cache项的key.
	 * @param value
	 *            任意类型的Object.
	 */
	public void push(String key, Object value) {
		// LruCache rejects a null key with a NullPointerException. A null value is accepted
		// because it is wrapped in a non-null Entry, and get then returns null, as for a miss.
		mCache.put(key, new Entry(value, DEFAULT_CACHE_DURATION));
	}

	/**
	 * 设置cache.
	 * 
	 * @param key
	 *            为cache项的key.
	 * @param value
	 *            任意类型的Object.
	 * @param duration
	 *            该对象缓存时间.
	 */
	public void push(String key, Object value, long duration) {
		mCache.put(key, new Entry(value, duration));
	}

	/**
	 * 删除cache中对应的key的cache.
	 * 
	 * @param key
	 */
	public void remove(String key) {
		mCache.remove(key);
	}

	/**
	 * 清理cache.
	 */
	public void clear() {
		mCache.evictAll();
	}

	/**
	 * 提取cache.
	 */
	public <T> T get(String key) {
		Entry entry = mCache.get(key);
		if (entry != null) {
			if (entry.isExpired()) {
				mCache.remove(key);
			} else {
				return (T) entry.getCacheContent();
			}
		}
		return null;
	}

	/**
	 * cache的外层实体. value为该cache的object, time为该条cache的缓存时长.
	 */
	class Entry {
		private Object mCacheContent; // cache内容
		private long mBeginCacheTime; // 开始缓存添加时间
		private long mExpireTime; // 过期时间

		public Entry(Object value, long time) {
			mCacheContent = value;
			mBeginCacheTime = System.currentTimeMillis();
			// Long.MAX_VALUE means never expire and is kept as is, since adding it to the current
			// time would overflow.
			if (time != Long.MAX_VALUE) {
				mExpireTime = mBeginCacheTime + time;
			} else {
				mExpireTime = Long.MAX_VALUE;
			}
		}

		public Object getCacheContent() {
			return mCacheContent;
		}

		/* 判断该条cache是否过期 */
		public boolean isExpired() {
			long currentTime = System.currentTimeMillis();
			// A duration of 0 sets expiry to the insertion time, so such an entry is already
			// expired on the next get.
			if (currentTime >= mExpireTime) {
				return true;
			} else {
				return false;
			}
		}
	}
}
