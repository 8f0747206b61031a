/*
 * Chooses at run time which CDN host and which API server host to use. It resolves names with
 * bounded waits and downloads small check files whose text is compared with "ok". startDetect
 * loads the candidates from ServerConfig, then starts three independent paths: a thread that tries
 * the first CDN and falls back to the second, a background check of the configured server domain,
 * and a timer task that probes two alternate server addresses after a delay unless the domain
 * check has already passed. The chosen hosts are static fields written under the write lock and
 * read through getCdnHost and getDdServerHost, which return the defaults until detection replaces
 * them.
 */
package com.soldaren.util;

import com.soldaren.ringtone.RingDDApp;
import com.umeng.analytics.MobclickAgent;

import app.core.base.log.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DnsDetector {
	private static final String LOG_TAG = "dnsdetector";
	private static final String CDN_VERIFY_FILE_NAME = "verify_cdn.dat";
	private static final String SERVER_VERIFY_FILE1_NAME = "verify_ringapp1.dat";
	private static final String SERVER_VERIFY_FILE2_NAME = "verify_ringapp2.dat";
	private static final String SERVER_VERIFY_FILE3_NAME = "verify_ringapp3.dat";

	/**
	 * Static and shared by every caller. It starts at this default and only the CDN detection
	 * thread replaces it.
	 */
	private static volatile String cdnHost = "cdn-a.ringapp.example";   // 当前使用的cdn域名
	// Until startDetect runs, the server host is the built-in one, or the setting ringdd.server.host
	// (a system property, as in ServerConfig.getString) when given.
	private static volatile String ddServerHost = System.getProperty("ringdd.server.host", "ring.ringapp.example");
	private String cdnDomain1 = "cdn-b.ringapp.example";
	private String cdnCheck1 = "";    // cdn1的检测文件地址
	private String cdnDomain2 = "cdn-c.ringapp.example";
	private String cdnCheck2 = "";    // cdn2的检测文件地址
	private String serverCheckUrl = "";
	/**
	 * startDetect overwrites both values from config before the CDN thread reads them. timeoutMs
	 * bounds each DNS wait, not the file downloads.
	 */
	private int timeoutMs = 8000;                    // 各个请求的超时时间
	private int retryCount = 3;
	/**
	 * -1 means not checked, failed or not yet finished; otherwise the value is how many
	 * milliseconds a successful check took. The ip2 and ip3 threads compare these values to decide
	 * which address wins.
	 */
	private volatile long ip2CostMs = -1, ip3CostMs = -1, domainCostMs = -1;

	private static final DnsDetector INSTANCE = new DnsDetector();

	/**
	 * The write lock wraps each host change. For ip2 and ip3 it also wraps the cost update
	 * together with the test of the other cost, so at most one of those two can claim
	 * ddServerHost.
	 */
	private final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
	private final Lock readLock = rwLock.readLock();
	private final Lock writeLock = rwLock.writeLock();

	private DnsDetector() {
	}

	public static DnsDetector getInstance() {
		return INSTANCE;
	}

	/**
	 * 普通域名的ip查询线程类
	 */
	public class DnsLookupThread extends Thread {
		private String hostName;
		private InetAddress resolvedAddress;

		public DnsLookupThread(String hostName) {
			this.hostName = hostName;
		}

		private synchronized void setAddress(InetAddress address) {
			this.resolvedAddress = address;
		}

		/**
		 * Synchronized with setAddress so that the caller's thread sees an address written by the
		 * lookup thread.
		 */
		public synchronized String getHostAddress() {
			if (this.resolvedAddress != null)
				return this.resolvedAddress.getHostAddress();

			return null;
		}

		/**
		 * Blocks in InetAddress.getByName. Callers join with a timeout, so a lookup that is still
		 * running or has failed leaves the address null and counts as unresolved, while the thread
		 * itself keeps running.
		 */
		@Override
		public void run() {
			try {
				InetAddress address = InetAddress.getByName(hostName);
				setAddress(address);
			} catch (UnknownHostException e) {
			}
		}
	}

	/**
	 * Downloads the check file into the cache dir under fileName and compares its first read, at
	 * most 256 bytes and trimmed, with "ok", ignoring case. The dns_switchcondition setting picks
	 * the verdict: "none" passes without downloading, "network" passes only if the download
	 * succeeded and the text is ok, and "content" fails only when a downloaded file holds
	 * something else, so a failed download still passes. Any other setting also passes. For
	 * example, when the download fails, network gives false and content gives true.
	 */
	private boolean verifyFile(String fileCheckUrl, String fileName, boolean isUseCdn) {
		String switchCondition = ServerConfig.getInstance().getString("dns_switchcondition");
		if ("none".equals(switchCondition)) {
			// 不用检测，默认返回成功
			return true;
		}
		Logger.verbose(LOG_TAG, "verify file url:" + fileCheckUrl);

		boolean isVerifyFileOk = true;
		boolean isDownloadOk = false;

		String content = "";
		String filePath = DirManager.getDirPath(DirManager.CACHE_DIR_ID) + fileName;

		isDownloadOk = HttpClient2.downloadStream(fileCheckUrl, filePath,
				true, 6000, 6000);
		String debugStr = "download file success:" + isDownloadOk;
		if (isUseCdn) {
			debugStr = "CDN_check" + debugStr;
		} else {
			debugStr = "ringapp_check" + debugStr;
		}
		Logger.debug(LOG_TAG, debugStr);

		if (isDownloadOk && FileUtils2.isFileExists(filePath)) {
			FileInputStream in = null;
			try {
				in = new FileInputStream(filePath);
				byte[] buffer = new byte[256];
				int length = in.read(buffer);
				if (length != -1) {
					content = new String(buffer, 0, length).trim();
				}
				Logger.debug(LOG_TAG, (isUseCdn ? "CDN_check" : "ringapp_check") + " verify file content:" + content);
				// Text other than ok is logged as an event in every mode that downloads.
				if (!("ok".equalsIgnoreCase(content))) {
					String eventName = isUseCdn ? "cdn_file_check_1" : "melnodex_file_check_1";
					if (content.length() <= 256) {
						HttpClient2.logEvent(eventName, content);
					} else {
						HttpClient2.logEvent(eventName, content.substring(0, 256));
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// The network and content branches each send an analytics event with the download result,
		// the content result and the verdict.
		HashMap<String, String> value = new HashMap<>();
		if (switchCondition.equals("network")) {
			isVerifyFileOk = (isDownloadOk && "ok".equalsIgnoreCase(content));

			debugStr = " [isVerifyFileOk]:" + isVerifyFileOk;
			if (isUseCdn) {
				debugStr = "CDN_check" + debugStr;
			} else {
				debugStr = "ringapp_check" + debugStr;
			}
			Logger.debug(LOG_TAG, debugStr);

			value.put("downSuc", isDownloadOk ? "true" : "false");
			value.put("contentSuc", "ok".equalsIgnoreCase(content) ? "true" : "false");
			value.put("res", isVerifyFileOk ? "true" : "false");

			String eventName = isUseCdn ? "cdn_file_check_by_network" : "melnodex_file_check_by_network";
			MobclickAgent.onEvent(RingDDApp.getAppContext(), eventName, value);

			return isVerifyFileOk;
		} else if (switchCondition.equals("content")) {
			isVerifyFileOk = !(isDownloadOk && !"ok".equalsIgnoreCase(content));

			debugStr = " [isVerifyFileOk]:" + isVerifyFileOk;
			if (isUseCdn) {
				debugStr = "CDN_check" + debugStr;
			} else {
				debugStr = "ringapp_check" + debugStr;
			}
			Logger.debug(LOG_TAG, debugStr);

			value.put("downSuc", isDownloadOk ? "true" : "false");
			value.put("contentSuc", "ok".equalsIgnoreCase(content) ? "true" : "false");
			value.put("res", isVerifyFileOk ? "true" : "false");

			String eventName = isUseCdn ? "cdn_file_check_by_content" : "melnodex_file_check_by_content";
			MobclickAgent.onEvent(RingDDApp.getAppContext(), eventName, value);

			return isVerifyFileOk;
		} else {
			debugStr = " [isVerifyFileOk] , 默认返回true";
			if (isUseCdn) {
				debugStr = "CDN_check" + debugStr;
			} else {
				debugStr = "ringapp_check" + debugStr;
			}
			Logger.debug(LOG_TAG, debugStr);
		}
		return true;
	}

	/**
	 * 开始域名检测
	 */
	public void startDetect() {
		// Costs are reset first so that a previous run's results can't make the timer task skip
		// its probes or block ip2 and ip3 from claiming the host.
		domainCostMs = -1;
		ip2CostMs = -1;
		ip3CostMs = -1;

		// The threads started below read these fields, so they must be set before those threads
		// start.
		cdnDomain1 = ServerConfig.getInstance().getString("dns_value1");
		cdnCheck1 = ServerConfig.getInstance().getString("dns_check1");
		cdnDomain2 = ServerConfig.getInstance().getString("dns_value2");
		cdnCheck2 = ServerConfig.getInstance().getString("dns_check2");
		serverCheckUrl = ServerConfig.getInstance().getString("dns_melnodex_check");

		// The server host is reset from config, or to the built-in default when empty. This
		// happens even if the network check below ends the run early.
		writeLock.lock();
		try {
			ddServerHost = ServerConfig.getInstance().getString("dd_server_ip_domain");
			if (ddServerHost == null || ddServerHost.length() == 0) {
				ddServerHost = "ring.ringapp.example";
			}
		} finally {
			writeLock.unlock();
		}

		// 8000 and 3 are the defaults passed to the parser.
		timeoutMs = ValueUtils.parseInt(ServerConfig.getInstance().getString("dns_timeout"), 8000);
		retryCount = ValueUtils.parseInt(ServerConfig.getInstance().getString("dns_retry"), 3);

		Logger.debug(LOG_TAG, "detect start");
		Logger.debug(LOG_TAG, "online cdn1:" + cdnDomain1);
		Logger.debug(LOG_TAG, "online cdn2:" + cdnDomain2);
		Logger.debug(LOG_TAG, "online timeout:" + timeoutMs);
		Logger.debug(LOG_TAG, "online retry:" + retryCount);
		Logger.debug(LOG_TAG, "switch condition:" + ServerConfig.getInstance().getString("dns_switchcondition"));

		// The network state is refreshed once before giving up. On return no thread starts and
		// cdnHost keeps its previous value.
		if (!NetworkStateUtil.isNetworkAvailable()) {
			Logger.info(LOG_TAG, "network is not available, reget network status");
			NetworkStateUtil.updateNetworkState(RingDDApp.getAppContext());
			if (!NetworkStateUtil.isNetworkAvailable()) {
				// 网络不可用，不用检测，直接返回
				Logger.error(LOG_TAG, "network is not available");
				return;
			}
		}

		// cdn检测
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Tries cdn1 up to retryCount times, each try being a DNS wait of at most
				// timeoutMs followed by a check download. With the defaults, a resolver that never
				// answers costs about 3 × 8000 = 24 s before the fallback. A retryCount of 0 or
				// less skips cdn1 entirely.
				boolean found = false;
				DnsLookupThread thread;
				for (int i = 0; i < retryCount; i++) {
					thread = new DnsLookupThread(cdnDomain1);
					thread.start();
					try {
						thread.join(timeoutMs);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					if ((thread.getHostAddress() != null) && (verifyFile(cdnCheck1, CDN_VERIFY_FILE_NAME, true))) {
						found = true;
						Logger.debug(LOG_TAG, "cdn dns available:" + cdnDomain1 + ", ip:" + thread.getHostAddress());

						writeLock.lock();
						try {
							cdnHost = cdnDomain1;
						} finally {
							writeLock.unlock();
						}
						break;
					} else {
						Logger.info(LOG_TAG, "cdn dns not work:" + cdnDomain1 + ", retry times:" + (i + 1));
					}
				}

				HashMap<String, String> infoMap = new HashMap<String, String>();
				// cdn2 is used whenever cdn1 fails, whether or not cdn2 resolves; its lookup only
				// decides what is reported.
				if (!found) {
					HashMap<String, String> cdnMap = new HashMap<String, String>();
					thread = new DnsLookupThread(cdnDomain2);
					thread.start();

					try {
						thread.join(timeoutMs);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					if (thread.getHostAddress() != null) {
						cdnMap.put("cdn2 available", "yes");
						infoMap.put("result", "cdn2 success");
					} else {
						cdnMap.put("cdn2 available", "no");
						infoMap.put("result", "fail");
					}

					cdnMap.put("network type", NetworkStateUtil.getNetworkType());
					MobclickAgent.onEvent(RingDDApp.getAppContext(), "cdn_dns_error_new", cdnMap);

					writeLock.lock();
					try {
						cdnHost = cdnDomain2;
					} finally {
						writeLock.unlock();
					}
					Logger.debug(LOG_TAG, "availableCdn use cdn2:" + cdnHost);
				} else {
					infoMap.put("result", "cdn1 success");
				}

				Logger.debug(LOG_TAG, "*************ringapp cdn check, use cdn:" + cdnHost);
				MobclickAgent.onEvent(RingDDApp.getAppContext(), "cdn_dns_check", infoMap);

				Logger.debug(LOG_TAG, "detect cdn dns end");
			}
		}).start();


		// 服务器域名检测
		String serverUrlHost = null;
		String ddServerIp = null;
		try {
			// Only the host part of the check URL is kept, to be swapped for each candidate below.
			// A malformed URL falls back to a fixed host, and if that host doesn't occur in
			// serverCheckUrl, replace leaves the URL unchanged.
			serverUrlHost = new URL(serverCheckUrl).getHost();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			// 使用默认域名
			serverUrlHost = "www.ringapp.example";
		} catch (Exception e) {
			e.printStackTrace();
			serverUrlHost = "www.ringapp.example";
		}
		// This is read from config again, separately from ddServerHost above, which may already
		// hold the default.
		ddServerIp = ServerConfig.getInstance().getString("dd_server_ip_domain");

		final String serverUrlHost2 = serverUrlHost;
		final String ddServerIp2 = ddServerIp;
		ThreadUtils.runInBackground(new Runnable() {
			@Override
			public void run() {
				String fileUrl = serverCheckUrl.replace(serverUrlHost2, ddServerIp2);
				HashMap<String, String> map = new HashMap<>();

				long startTime = System.currentTimeMillis();
				if (verifyFile(fileUrl, SERVER_VERIFY_FILE1_NAME, false)) {
					// A positive cost here is what lets the timer task skip the IP probes. On
					// success the domain overrides ddServerHost even if ip2 or ip3 claimed it
					// first.
					domainCostMs = System.currentTimeMillis() - startTime;
					writeLock.lock();
					try {
						if (ddServerIp2 != null && ddServerIp2.length() > 0) {
							ddServerHost = ddServerIp2;
						}
					} finally {
						writeLock.unlock();
					}
					map.put("res", "success");
					Logger.debug(LOG_TAG, "dd domain check success, use domain:" + ddServerIp2 + ", costtime:" + domainCostMs);
				} else {
					domainCostMs = -1;
					Logger.debug(LOG_TAG, "dd domain check failed, domain:" + ddServerIp2);
					map.put("res", "fail");
				}
				MobclickAgent.onEvent(RingDDApp.getAppContext(), "dd_server_domain", map);
			}
		});


		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// 如果原始域名已经连通，则不需要检测ip2和ip3
				if (domainCostMs > 0) {
					Logger.debug(LOG_TAG, "domain has success, do not need check ip2, ip3");
					return;
				}

				ThreadUtils.runInBackground(new Runnable() {
					@Override
					public void run() {
						String ip2 = ServerConfig.getInstance().getString("dd_server_ip_2");
						String fileUrl = serverCheckUrl.replace(serverUrlHost2, ip2);
						HashMap<String, String> map = new HashMap<>();

						long startTime = System.currentTimeMillis();
						if (verifyFile(fileUrl, SERVER_VERIFY_FILE2_NAME, false)) {
							writeLock.lock();
							try {
								ip2CostMs = System.currentTimeMillis() - startTime;
								Logger.debug(LOG_TAG, "dd ip2 check success, ip2:" + ip2 + ", costtime:" + ip2CostMs);
								// The cost update and this test share one write-lock section, as
								// ip3's do. So only the first of ip2 and ip3 to succeed takes the
								// host, and neither does once the domain check has passed. For
								// example, if ip3 passes after 1200 ms and ip2 passes later, ip2
								// sees ip3CostMs = 1200 and leaves ip3 in place.
								if (domainCostMs == -1 && ip3CostMs == -1) {
									Logger.debug(LOG_TAG, "domain has not done, use ip2");
									ddServerHost = ip2;
								}
							} finally {
								writeLock.unlock();
							}
							map.put("res", "success");
						} else {
							ip2CostMs = -1;
							map.put("res", "fail");
							Logger.debug(LOG_TAG, "dd ip2 check failed, ip2:" + ip2);
						}
						map.put("ip", ip2);
						MobclickAgent.onEvent(RingDDApp.getAppContext(), "dd_server_ip2", map);
					}
				});


				ThreadUtils.runInBackground(new Runnable() {
					@Override
					public void run() {
						String ip3 = ServerConfig.getInstance().getString("dd_server_ip_3");
						String fileUrl = serverCheckUrl.replace(serverUrlHost2, ip3);
						HashMap<String, String> map = new HashMap<>();

						long startTime = System.currentTimeMillis();
						if (verifyFile(fileUrl, SERVER_VERIFY_FILE3_NAME, false)) {
							writeLock.lock();
							try {
								ip3CostMs = System.currentTimeMillis() - startTime;
								Logger.debug(LOG_TAG, "dd ip3 check success, ip3:" + ip3 + ", cost time:" + ip3CostMs);
								// Mirrors the ip2 rule, testing ip2CostMs instead.
								if (domainCostMs == -1 && ip2CostMs == -1) {
									Logger.debug(LOG_TAG, "domain has not done, use ip3");
									ddServerHost = ip3;
								}
							} finally {
								writeLock.unlock();
							}
							map.put("res", "success");
						} else {
							ip3CostMs = -1;
							map.put("res", "fail");
							Logger.debug(LOG_TAG, "dd ip3 check failed, ip3:" + ip3);
						}
						map.put("ip", ip3);
						MobclickAgent.onEvent(RingDDApp.getAppContext(), "dd_server_ip3", map);
					}
				});
			}
		};
		// Each startDetect call creates its own Timer for this single task.
		Timer timer = new Timer();
		timer.schedule(task, ServerConfig.getInstance().getInt("dd_server_ip_delay", 2000));
	}

	/**
	 * Returns the default until the CDN thread writes; a caller asking while detection runs gets
	 * the earlier value.
	 */
	public String getCdnHost() {
		readLock.lock();
		try {
			return cdnHost;
		} finally {
			readLock.unlock();
		}
	}

	/**
	 * The value can change several times in one run: to the configured domain in startDetect, then
	 * to ip2 or ip3, then back to the domain if its check passes last.
	 */
	public String getDdServerHost() {
		readLock.lock();
		try {
			return ddServerHost;
		} finally {
			readLock.unlock();
		}
	}

	/**
	 * Shows -1 for any check that failed, was skipped or is still running. The ip2 and ip3 labels
	 * are re-read from config at call time.
	 */
	public String getCostInfo() {
		String info = "ringapp.example, costtime:" + domainCostMs + "ms\n\r";
		info += ServerConfig.getInstance().getString("dd_server_ip_2") + ", costtime:" + ip2CostMs + "ms\n\r";
		info += ServerConfig.getInstance().getString("dd_server_ip_3") + ", costtime:" + ip3CostMs + "ms\n\r";
		return info;
	}
}
