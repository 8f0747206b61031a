/*
 * Hosts web pages for music albums and ring stories inside a WebView, and bridges the page to the
 * app's back key, file picker and sharing dialog. onCreate stops any playback, then picks the page
 * type and base URL from intent extras, falling back to online config values and then to the
 * built-in URLs. It adds query parameters in buildPageUrl and loads the page. onPageFinished sets
 * inCreateAlbumView, which onBackButtonClick reads to decide whether to offer sharing before going
 * back. Page file requests store a callback and open an image picker; onActivityResult hands the
 * picked image to onFileChooserResult, which may first convert HEIC/HEIF to JPEG.
 */
package com.soldaren.ui.home;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.soldaren.player.PlayerService;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.utils.BaseActivity;
import com.soldaren.util.WebUrlUtils;
import com.soldaren.util.BitmapUtils;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.PlayerServiceManager;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.MessageDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

import app.core.base.log.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 音乐相册页面。
 * <p>
 * 音乐相册页面承载音乐相册的创建、浏览相册列表和铃声故事等功能。
 * <p>
 * Note 需要处理返回键，按返回键时，如果在创建相册页面，需要询问是否将相册分享给好友
 */

public class MusicAlbumActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "MusicAlbumActivity";

	/**
	 * Fallback base URLs that getConfigUrl returns, one per page type, when the matching online
	 * config value is empty.
	 */
	private static final String MY_ALBUM_URL = "https://www.pics.example/malbum/serv/myalbums.php?ddsrc=ring_ar";
	private static final String CREATE_ALBUM_URL = "http://www.pics.example/malbum/serv/createalbum.php?ddsrc=ring_ar";
	// 铃声故事
	private static final String RING_STORY_URL = "http://tales.pics.example/mstory/serv/hotstory.php?ddsrc=ring_ar";
	private static final String CREATE_RING_STORY_URL = "http://www.pics.example/mstory/serv/edit.php?local=1&ddsrc=upload_ring_ar";

	/**
	 * Arrives as the Serializable extra "type"; it selects the config key and default URL,
	 * ring_story suppresses the share dialog, and create_ring_story makes onCreate read the "desc"
	 * extra.
	 */
	public enum PageType {
		my_album,  //相册列表页面
		create_album,  //创建相册页面
		ring_story, // 铃声故事
		create_ring_story, //创建铃声故事
	}

	/**
	 * Full URL after buildPageUrl has appended the common, music, description and channel
	 * parameters to the base URL.
	 */
	private String pageUrl;
	private WebView webView;

	// loading view
	private View loadingView;
	/**
	 * Recomputed on every onPageFinished from the loaded URL, so it follows in-page navigation
	 * rather than the initial page type.
	 */
	private boolean inCreateAlbumView; // 标记当前是否正处于创建相册的页面
	private PageType pageType; // web页面类型：创建相册、相册列表、铃声故事等
	private String musicDesc; // 描述信息，创建铃声故事时传入
	/**
	 * Used only by the openFileChooser overloads, which run on WebViews before Lollipop;
	 * onFileChooserResult feeds it one Uri, or null on cancel.
	 */
	private ValueCallback<Uri> uploadMessage;
	/**
	 * Set by onShowFileChooser on Lollipop and later, and cleared in onFileChooserResult after it
	 * receives its result.
	 */
	private ValueCallback<Uri[]> filePathCallback;
	/**
	 * Tags the picker launch so onActivityResult can route only that result to
	 * onFileChooserResult.
	 */
	private static final int FILE_CHOOSER_REQUEST_CODE = 102;
	private TextView headerText;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_album);
		StatusBarUtil.setColor(this, getResources().getColor(R.color.bkg_green), 0);

		// 如果正在播放音乐，停止播放
		PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();
		// getPlayerService may return null, so playback is stopped only when a service exists and
		// is actually playing.
		if (ps != null && ps.isPlayingNow()) {
			ps.stopPlayback();
		}

		findViewById(R.id.backButton).setOnClickListener(this);
		findViewById(R.id.btn_close_web_activity).setOnClickListener(this);

		headerText = findViewById(R.id.header_text);

		loadingView = findViewById(R.id.loading_view);
		// The loading view stays up and the WebView stays invisible until onPageFinished swaps
		// them.
		loadingView.setVisibility(View.VISIBLE);
		webView = findViewById(R.id.webview_window);
		webView.setVisibility(View.INVISIBLE);

		// 计算web访问的url
		String musicId = "";
		// This default holds whenever the "type" extra is missing.
		pageType = PageType.create_album; // 默认是创建相册
		Intent intent = getIntent();

		String baseUrl; // 基础url
		if (null != intent) {
			musicId = intent.getStringExtra("musicid"); // 获取music id
			// Turns a null extra into "", so logging prints it and buildPageUrl leaves out the
			// musicid parameter.
			if (StringUtils.isEmpty(musicId)) {
				musicId = "";
			}
			Logger.debug(TAG, "musicId:" + musicId);

			// 获取web 页面类型：相册列表、创建相册等
			PageType type = (PageType) intent.getSerializableExtra("type");
			if (type != null) {
				pageType = type;
				Logger.debug(TAG, "web type:" + pageType);
				// "desc" is read only for create_ring_story; for other types musicDesc stays null
				// and buildPageUrl adds no desc parameter.
				if (pageType == PageType.create_ring_story) {
					musicDesc = intent.getStringExtra("desc"); // 获取music 描述信息
				}
			}

			// An explicit "url" extra overrides the configured URL for any page type.
			baseUrl = intent.getStringExtra("url"); // 获取传入的url
			if (StringUtils.isEmpty(baseUrl)) {
				baseUrl = getConfigUrl(pageType); // 若为空，使用默认的url
			}

			String title = intent.getStringExtra("title");
			if (!StringUtils.isEmpty(title)) {
				headerText.setText(title);
			}
		} else {
			// Without an intent the album list URL is loaded, but pageType itself keeps its
			// create_album default.
			baseUrl = getConfigUrl(PageType.my_album);
		}

		Logger.debug(TAG, "base url:" + baseUrl);

		// 增加自定义信息到URL中
		pageUrl = buildPageUrl(baseUrl, musicId);
		Logger.debug(TAG, "url:" + pageUrl);

		WebSettings webSettings = webView.getSettings();
		// JavaScript is required for the jResume and ddshare calls that this activity makes into
		// the page.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDomStorageEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setSavePassword(false);
		webSettings.setAllowFileAccess(false);

		// Removes these named JavaScript interfaces from the WebView so page scripts cannot call
		// them if they are present.
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");

		// setMixedContentMode exists only from Lollipop, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}

		webView.requestFocus(View.FOCUS_DOWN);

		// Asks for focus on touch down and up so the WebView gains focus when touched; returning
		// false still lets the WebView handle the event itself.
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						if (!view.hasFocus()) {
							view.requestFocus();
						}
						break;
				}
				return false;
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Logger.debug(TAG, "onPageFinished, url:" + url);
				// Only a URL containing "/album.php" counts as the create view; any other URL,
				// including an empty one, clears the flag.
				if (!TextUtils.isEmpty(url) && url.contains("/album.php")) {
					Logger.debug(TAG, "in create album view");
					inCreateAlbumView = true;
				} else {
					Logger.debug(TAG, "not in create album view");
					inCreateAlbumView = false;
				}

				loadingView.setVisibility(View.INVISIBLE);
				webView.setVisibility(View.VISIBLE);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Calls the page's jResume function after every finished load, including
						// each in-page navigation.
						webView.loadUrl("javascript: jResume()");
					}
				});
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.debug(TAG, "override url:" + url);
				// App URLs are handed to WebUrlUtils and never loaded; other URLs load in this
				// same WebView, and returning true stops the WebView from loading them a second
				// time.
				if (WebUrlUtils.isAppUrl(url)) {
					WebUrlUtils.handleAppUrl(MusicAlbumActivity.this, url);
				} else {
					view.loadUrl(url);
				}
				return true;
			}
		});

		WebChromeClient webChromeClient = new WebChromeClient() {
			// Shared by the three openFileChooser overloads; they are not public API overrides, so
			// they carry no @Override and differ only in their parameters.
			protected void customOpenFileChooser(ValueCallback<Uri> callback) {
				Logger.debug("musicalbum", "customOpenFileChooser");
				uploadMessage = callback;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(Intent.createChooser(intent, "选择文件"), FILE_CHOOSER_REQUEST_CODE);
			}

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
			                                 FileChooserParams fileChooserParams) {
				Logger.debug("musicalbum", "onShowFileChooser");
				// Keeps the callback until onActivityResult delivers the pick; returning true
				// tells the WebView this activity will answer the request.
				MusicAlbumActivity.this.filePathCallback = filePathCallback;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(Intent.createChooser(intent, "选择文件"), FILE_CHOOSER_REQUEST_CODE);
				return true;
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				customOpenFileChooser(uploadMsg);
			}

			protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
				customOpenFileChooser(uploadMsg);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				customOpenFileChooser(uploadMsg);
			}
		};

		webView.setWebChromeClient(webChromeClient);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Available from API 17; false lets page media start without a user gesture.
			webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		}

		webView.loadUrl(pageUrl);
	}

	// 在 url 中增加自定义的信息。
	private String buildPageUrl(String url, String musicId) {
		// Appends with "&", so it relies on addCommonParams returning a URL that already has a
		// query string. For musicId "7" and musicDesc "a b" the tail reads
		// &needstory=1&musicid=7&desc=a+b&isrc= followed by the channel.
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(WebUrlUtils.addCommonParams(url));
		stringBuilder.append("&needstory=1");
		if (!StringUtils.isEmpty(musicId)) {
			stringBuilder.append("&musicid=");
			stringBuilder.append(musicId);
		}
		// 添加描述信息
		if (!StringUtils.isEmpty(musicDesc)) {
			try {
				stringBuilder.append("&desc=");
				stringBuilder.append(URLEncoder.encode(musicDesc, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// 添加渠道信息
		stringBuilder.append("&isrc=");
		stringBuilder.append(CommonUtils.getChannelInfo());

		return stringBuilder.toString();
	}

	// 文件选择返回的处理
	private void onFileChooserResult(int resultCode, Intent intent) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (filePathCallback != null) {
				// Conversion runs only above API 24; when it happens, intent is non-null, since
				// convertHeicToJpeg returns null for a null intent.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
					Uri jpegUri = convertHeicToJpeg(intent);
					// 不是heic/heif图片或转换失败时，保持原数据
					if (jpegUri != null) {
						intent.setData(jpegUri);
					}

				}
				// parseResult yields null for a cancelled pick, and the page is told of that
				// cancel through the same callback.
				filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
			} else {
				Logger.error(TAG, "mUploadMsg is null");
			}
		} else {
			// On the legacy path uri stays null unless the pick returned RESULT_OK with data, and
			// that null reaches uploadMessage as a cancel.
			Uri uri = null;
			if (intent != null && resultCode == RESULT_OK) {
				uri = intent.getData();
			}
			// 锤子手机上把选择结果转换为文件路径的uri
			if ("smartisan".equals(Build.BRAND)) {
				String path = null;
				try {
					String[] pojo = {MediaStore.Images.Media.DATA};
					// managedQuery binds the cursor to this activity's lifecycle.
					Cursor cursor = managedQuery(uri, pojo, null, null, null);
					if (cursor != null) {
						int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						path = cursor.getString(columnIndex);
					}
				} catch (Exception ignored) {
				}

				if (!TextUtils.isEmpty(path)) {
					try {
						uri = Uri.fromFile(new File(path));
					} catch (Exception ignored) {
					}
				}
			}
			if (uploadMessage != null) {
				uploadMessage.onReceiveValue(uri);
			} else {
				Logger.error(TAG, "mUploadMsgOld is null");
			}
		}

		// 清空回调
		filePathCallback = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
			onFileChooserResult(resultCode, intent);
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is blanked and detached from its parent before destroy is called on it.
		webView.loadUrl("about:blank");
		if (webView.getParent() instanceof ViewGroup) {
			((ViewGroup) webView.getParent()).removeView(webView);
		}
		webView.destroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key is routed through the back button, so both paths share
		// onBackButtonClick.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			findViewById(R.id.backButton).performClick();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.backButton) {
			onBackButtonClick();
		} else if (id == R.id.btn_close_web_activity) {
			finish();
		}
	}

	/**
	 * If the page is in the create view and the page type is not ring_story, a dialog appears.
	 * Confirm calls the page's ddshare function and stays; cancel goes back or finishes. Both
	 * choices send an analytics event with "act" set to ok or cancel. Otherwise it goes back in
	 * WebView history, or finishes when there is none.
	 */
	private void onBackButtonClick() {
		if (webView == null) {
			finish();
			return;
		}

		// Calling equals on the constant keeps the comparison null-safe.
		if (inCreateAlbumView && !PageType.ring_story.equals(pageType)) {
			// 创建相册时，返回需要让用户选择是否去分享
			new MessageDialog.DialogBuilder(this)
					.setMessage("是否将音乐相册分享给好友呢？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (webView != null) {
								webView.loadUrl("javascript:ddshare()");
							}
							Map<String, String> map = new HashMap<>();
							map.put("act", "ok");
							MobclickAgent.onEvent(RingDDApp.getAppContext(), "musicalbum_quit_dialog", map);
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Map<String, String> map = new HashMap<>();
							map.put("act", "cancel");
							MobclickAgent.onEvent(RingDDApp.getAppContext(), "musicalbum_quit_dialog", map);
							if (webView.canGoBack()) {
								webView.goBack();
							} else {
								finish();
							}
						}
					}).create().show();
		} else {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
		}
	}

	/**
	 * Each enum value has its own online config key and its own constant fallback, so every
	 * current page type yields a non-empty URL.
	 */
	private String getConfigUrl(PageType pageType) {
		String configUrl = "";
		switch (pageType) {
			case create_album:
				configUrl = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getAppContext(), "create_music_album_url_new");
				if (TextUtils.isEmpty(configUrl)) {
					configUrl = CREATE_ALBUM_URL;
				}
				break;
			case my_album:
				configUrl = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getAppContext(), "music_album_url_new2");
				if (TextUtils.isEmpty(configUrl)) {
					configUrl = MY_ALBUM_URL;
				}
				break;
			case ring_story:
				configUrl = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getAppContext(), "ring_story_url_new");
				if (TextUtils.isEmpty(configUrl)) {
					configUrl = RING_STORY_URL;
				}
				break;
			case create_ring_story:
				configUrl = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getAppContext(), "create_ring_story_url_new");
				if (TextUtils.isEmpty(configUrl)) {
					configUrl = CREATE_RING_STORY_URL;
				}
				break;
		}
		return configUrl;
	}


	/**
	 * 把选择的heic/heif图片转成缓存目录中的jpg文件，返回jpg文件的uri。
	 * 不是heic/heif图片或转换失败时返回null。
	 */
	private Uri convertHeicToJpeg(Intent data) {

		// Example: "/DCIM/IMG_1.HEIC" gives start at ".HEIC" and a matching suffix, since case is
		// ignored, and a jpgName of "/IMG_1.jpg" that keeps the slash. That name is joined
		// directly onto the cache directory path.
		if (data != null && data.getData() != null) {
			String imagePath = BitmapUtils.getFilePathFromUri(MusicAlbumActivity.this, data.getData());
			if (!StringUtils.isEmpty(imagePath)) {
				int start = imagePath.lastIndexOf(".");
				// A path with no dot, or with its only dot at index 0, is not converted.
				if (start > 0) {
					String fileSuffix = imagePath.substring(start, imagePath.length());
					if (StringUtils.isEmpty(fileSuffix) || (!fileSuffix.equalsIgnoreCase(".heif")
							&& !fileSuffix.equalsIgnoreCase(".heic"))) {
						// 文件的后缀不是heif/heic，不需要转换
						return null;
					}
					// 在缓存目录中生成同名的jpg文件
					int pathStart = imagePath.lastIndexOf("/") == -1 ? 0 : imagePath.lastIndexOf("/");
					String jpgName = imagePath.substring(pathStart, imagePath.length() - fileSuffix.length()) + ".jpg";
					// Falls back to internal cache storage when external cache storage is
					// unavailable.
					File pathFile = getExternalCacheDir();
					if (pathFile == null) {
						Logger.debug(TAG, "getJpegUri: cache");
						pathFile = getCacheDir();
					}
					String jpegUrl = pathFile.getAbsolutePath() + jpgName;
					Logger.debug(TAG, "getJpegUri: " + jpegUrl);
					File jpegFile = new File(jpegUrl);
					// A JPEG already present under that name is returned as is, without decoding
					// the source again.
					if (jpegFile.exists()) {
						Logger.debug(TAG, "getJpegUri: file exit");
						return Uri.fromFile(jpegFile);
					}
					Bitmap bm = BitmapUtils.getBitmapFromUri(MusicAlbumActivity.this, data.getData());
					if (bm == null) {
						return null;
					}
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(jpegFile);
						if (bm != null) {
							// Quality 100 is the highest JPEG quality compress accepts.
							bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
							fos.flush();
							Logger.debug(TAG, "getJpegUri: create jpg file");
							return Uri.fromFile(jpegFile);//最后返回uri
						}
						Logger.debug(TAG, "getJpegUri: create jpg file");
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						Logger.debug(TAG, "getJpegUri: error --- " + e.getMessage());
					} catch (IOException e) {
						e.printStackTrace();
						Logger.debug(TAG, "getJpegUri: error --- " + e.getMessage());
					} finally {
						// Runs on both success and failure, closing the stream and recycling the
						// bitmap; the returned Uri points at the file on disk, so the bitmap is no
						// longer needed.
						Logger.debug(TAG, "getJpegUri: recycler bitmap , close stream");
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (bm != null) {
							bm.recycle();
						}
					}
				}
			}
		}
		// Reached when there is no data, the path cannot be resolved, there is no suffix, or
		// writing fails.
		return null;
	}

}
