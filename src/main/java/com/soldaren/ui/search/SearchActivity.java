/*
 * Runs the search screen: an input box with a history and suggestion drop-down, and two fragments
 * stacked in one container, a keyword list and a result list, with exactly one of them shown at a
 * time. Text from typing, keyword taps, related keywords, push intents or drop-down picks all ends
 * in a click on the search button. That click either runs a hidden command or switches to the
 * result fragment and hands it the query and a source tag. The from* boolean flags are shared
 * state. Callers set them just before triggering the search, onTextChanged reads them, and the
 * search click resets them. History is stored as one comma-joined string in SharedPreferences,
 * with HISTORY_CLEAR_LABEL kept as the last entry.
 */
package com.soldaren.ui.search;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.soldaren.mod.search.SearchSuggestManager;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.cailing.RingMonthTestActivity;
import com.soldaren.ui.cailing.TestCmccWeb;
import com.soldaren.ui.cailing.TestCtcc;
import com.soldaren.ui.cailing.TestCucc;
import com.soldaren.ui.utils.DropDownHelper;
import com.soldaren.ui.utils.SlidingActivity;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.ToastUtils;

import app.core.base.log.LogConfig;
import app.core.base.log.Logger;
import app.core.module.observer.ObserverCenter;

import java.io.IOException;

public class SearchActivity extends SlidingActivity {
	private static final String SEARCH_HISTORY_PREFS = "search_history";
	private static final String HISTORY_KEY = "history";
	private static final String HISTORY_CLEAR_LABEL = "\u6e05\u7a7a\u641c\u7d22\u5386\u53f2";
	private static final int MAX_HISTORY_SIZE = 25;
	public static final String EXTRA_DEFAULT_KEYWORD = "extra_default_keyword";

	private static final String TAG = "SearchActivity";

	// autocomplete的下拉列表内容
	private String historyItems[] = null;
	/**
	 * What identifies the message asking SearchFocusHandler to refocus the input and open the
	 * drop-down. It is sent only once suggestions have been set.
	 */
	private static int SHOW_DROPDOWN_MSG = 1;
	private SearchFocusHandler handler = new SearchFocusHandler();

	private ImageButton backButton = null;
	private ImageButton clearButton = null;
	private AutoCompleteTextView searchInput = null;
	private Button searchButton = null;

	/**
	 * Source flags for the next search. Code that fills the box programmatically sets them before
	 * clicking search. They stop onTextChanged from fetching suggestions and pick the source tag,
	 * and the search click clears them all.
	 */
	private boolean fromHot = false;
	private boolean fromRid = false;
	private boolean fromPush = false;
	private boolean fromSuggest = false; // 联想搜索的关键词
	private boolean fromVideoSearch = false; // 来自视频的搜索
	private boolean fromTop = false;		// 来自搜索列表
	private boolean fromRelated = false;	// 来自相关搜索

	private boolean showRing = true;//是否显示铃声相关
	/**
	 * Set when the intent says it came from video search. It makes back and slide-to-close finish
	 * the activity instead of returning to the keyword list.
	 */
	private boolean openedFromVideo = false;

	private SearchResultFrag resultFragment;
	private SearchKeywordFragment keywordFragment;

	/**
	 * Shows the keyword fragment and hides the result fragment. It adds the keyword fragment first
	 * if it is not attached yet, so it also works before setupFragments has committed.
	 */
	public void showHotwordList() {
		Logger.log(TAG, "showHotwordlist");
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (!keywordFragment.isAdded()) {
			transaction.add(R.id.content_layout, keywordFragment);
		}
		transaction.show(keywordFragment);
		if (resultFragment.isAdded() && resultFragment.isVisible()) {
			transaction.hide(resultFragment);
		}
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Mirror of showHotwordList. It shows the results and hides the keyword list, adding the
	 * result fragment if needed.
	 */
	public void showSearchRingList() {
		Logger.log(TAG, "showSearchRingList");
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (!resultFragment.isAdded()) {
			transaction.add(R.id.content_layout, resultFragment);
		}

		transaction.show(resultFragment);
		if (keywordFragment.isAdded() && keywordFragment.isVisible()) {
			transaction.hide(keywordFragment);
		}

		transaction.commitAllowingStateLoss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.push_left_in, 0);
		setContentView(R.layout.activity_search);

		StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
		// Dark status bar text needs API 23 (M) or higher. Devices that CommonUtils reports as
		// unable to show it are skipped.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!CommonUtils.isLightStatusBarUnsupported(this)) {
				// 设置状态栏黑色文字
				SearchActivity.this.getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			}
		}

		searchInput = (AutoCompleteTextView) findViewById(R.id.search_input);
		searchInput.setHint("\u641c\u7d22\u94c3\u58f0\u3001\u7528\u6237\u3001\u89c6\u9891\u3001\u94c3\u5355");
		backButton = (ImageButton) findViewById(R.id.backButton);
		backButton.setOnClickListener(backClickListener);

		clearButton = (ImageButton)findViewById(R.id.clear_edit_text);
		clearButton.setVisibility(View.INVISIBLE);
		clearButton.setOnClickListener(v -> onClearClicked(v));
		this.searchButton = (Button) findViewById(R.id.search_button);

		resultFragment = new SearchResultFrag();
		// Related keywords chosen inside the result list re-run a search from this activity,
		// tagged as search_relate.
		resultFragment.setResultListener(keyword -> {
			onRelatedKeywordClicked(keyword);
		});

		String from = null;
		String defaultKeyword = null;
		Intent intent = getIntent();
		if (null != intent) {
			showRing = intent.getBooleanExtra("show_ring", true);
			from = intent.getStringExtra("from");
			defaultKeyword = intent.getStringExtra(EXTRA_DEFAULT_KEYWORD);
		}

		Logger.log(TAG, "showRing:" + showRing);

		Bundle config = new Bundle();
		Bundle keywordArgs = new Bundle();
		config.putBoolean("show_ring", showRing);
		// The caller's from value goes into the result fragment's arguments so it can see where
		// the screen was opened from.
		if (!StringUtils.isEmpty(from)) {
			config.putString("from", from);
			keywordArgs.putString("from", from);
		}
		if (!StringUtils.isEmpty(defaultKeyword)) {
			// The default keyword may hold several words separated by " | ", and only the first
			// becomes the hint. For example, "rain | sun" gives the hint "rain". An empty search
			// then searches for that hint.
			String[] tokens = defaultKeyword.split(" \\| ");
			if (tokens.length > 0 && tokens[0] != null) {
				searchInput.setHint(tokens[0]);
			}
			keywordArgs.putString(EXTRA_DEFAULT_KEYWORD, defaultKeyword);
		}

		keywordFragment = SearchKeywordFragment.newInstance(from, defaultKeyword);
		keywordFragment.setOnKeywordClickListener((keyword, isHot) -> {
			onKeywordSelected(keyword, isHot);
		});
		// Marks the keyword fragment visible to the user from the start, since it is the first
		// page shown.
		keywordFragment.setUserVisibleHint(true);

		resultFragment.setArguments(config);

		if (this.searchButton != null) {
			searchButton.setOnClickListener(searchClickListener);
		}
		// Wiring the input before setupFragments ensures the history adapter and listeners exist
		// before any intent handling can call setText or click search.
		setupAutoComplete(this.searchInput);

		setupFragments();

		// Intent handling is deferred through ObserverCenter instead of running inline, so it runs
		// after onCreate's setup, and it may click search for push intents.
		ObserverCenter.getInstance().post(new ObserverCenter.Callback() {
			@Override
			public void run() {
				handleIntent();
			}
		});

		Logger.log(TAG, "onCreate");
	}

	/**
	 * Called when the keyword fragment reports a tap. isHot picks the hot tag; otherwise the tap
	 * counts as coming from the top list. The flags are set before setText so onTextChanged skips
	 * suggestions for this programmatic text.
	 */
	private void onKeywordSelected(String keyword, boolean isHot) {
		Logger.log(TAG, "onKeywordSelected: " + keyword);
		if (this.searchButton != null) {
			fromHot = isHot;
			fromTop = !isHot;
			fromRelated = false;
			searchInput.clearFocus();
			searchInput.setText(keyword);
			searchButton.performClick();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending drop-down message so the handler does not touch the input after the
		// activity is gone.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}

		Logger.log(TAG, "onDestroy");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key follows the same path as the on-screen back button: return to the
		// keyword list, or finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backButton.performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so handleIntent reads the new extras and not the ones the
		// activity was first started with.
		setIntent(intent);
		handleIntent();
	}

	/**
	 * Acts on the intent's from extra. A push searches its key at once and returns before the
	 * keyword list is shown, because the search click already switches to results. A video_search,
	 * matched case-insensitively, sets the flags that change the search tag and back behaviour.
	 * Any other case shows the keyword list.
	 */
	private void handleIntent() {
		Intent intent = getIntent();
		if (null != intent) {
			String from = intent.getStringExtra("from");
			String key = intent.getStringExtra("key");
			showRing = intent.getBooleanExtra("show_ring", true);
			if (!TextUtils.isEmpty(from)) {
				if (from.equals("push")) {
					fromPush = true;
					searchInput.setText(key);
					searchButton.performClick();
					return;
				} else if (from.equalsIgnoreCase("video_search")) {
					fromVideoSearch = true;
					openedFromVideo = true;
				}
			}

			showHotwordList();
		}
	}

	/**
	 * Builds a new adapter each time, so the drop-down shows exactly the given array, whether
	 * history or suggestions.
	 */
	private void setDropDownItems(String[] items) {
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.dropdown_item, items);
		searchInput.setAdapter(adapter);
	}

	// 保存用户历史搜索
	private void saveHistory(String text) {
		SharedPreferences settings = RingDDApp.getAppContext().getSharedPreferences(SEARCH_HISTORY_PREFS, Context.MODE_PRIVATE);
		// With no stored value, history starts as just HISTORY_CLEAR_LABEL, so the first save of
		// "x" stores "x," followed by the label.
		final String history = settings.getString(HISTORY_KEY, HISTORY_CLEAR_LABEL);
		// A comma is added in front so that every entry, the first included, is matched whole.
		// With history "a,b,L", the string ",a,b,L" contains ",b,", so "b" is a duplicate. A
		// search for "ab" does not match.
		if (("," + history).contains("," + text + ",")) {
			// 历史列表已经有了text
			return;
		}
		// 最多保持25项，字符过多，无用
		StringBuilder buf = new StringBuilder(history);
		buf.insert(0, text + ",");
		String items[] = buf.toString().split(",");
		// Once the list grows past 25 entries, only the first 24 are kept: the new text and the 23
		// most recent. The clear label is then put back in slot 24, and the oldest entry is
		// dropped.
		if (items.length > MAX_HISTORY_SIZE) {
			// 超过25个，把清空项放到最后一个位置
			String newItems[] = new String[MAX_HISTORY_SIZE];
			System.arraycopy(items, 0, newItems, 0, MAX_HISTORY_SIZE - 1); // 列表大小-1个元素拷贝过去 0-23
			newItems[MAX_HISTORY_SIZE - 1] = HISTORY_CLEAR_LABEL;
			String newHistory = StringUtils.join(newItems, ",");
			settings.edit().putString(HISTORY_KEY, newHistory).commit();
			this.historyItems = newItems;
			setDropDownItems(newItems);
		} else {
			settings.edit().putString(HISTORY_KEY, buf.toString()).commit();
			this.historyItems = items;
			setDropDownItems(items);
		}
	}

	// 清空历史
	private void clearHistory() {
		SharedPreferences settings = RingDDApp.getAppContext().getSharedPreferences(SEARCH_HISTORY_PREFS, Context.MODE_PRIVATE);
		settings.edit().putString(HISTORY_KEY, HISTORY_CLEAR_LABEL).commit();

		String[] items = new String[1];
		items[0] = HISTORY_CLEAR_LABEL;

		setDropDownItems(items);
		historyItems = items;
	}

	// 获取所有历史列表
	public static String[] loadHistory() {
		SharedPreferences settings = RingDDApp.getAppContext().getSharedPreferences(SEARCH_HISTORY_PREFS, Context.MODE_PRIVATE);
		final String history = settings.getString(HISTORY_KEY, HISTORY_CLEAR_LABEL);
		String items[] = history.split(",");
		if (items.length > MAX_HISTORY_SIZE) {
			// 超过25个，把清空项放到最后一个位置
			String newItems[] = new String[MAX_HISTORY_SIZE];
			System.arraycopy(items, 0, newItems, 0, MAX_HISTORY_SIZE - 1); // 列表大小-1个元素拷贝过去 0-23
			newItems[MAX_HISTORY_SIZE - 1] = HISTORY_CLEAR_LABEL;
			items = newItems;
		}
		return items;
	}

	// 隐藏软键盘
	private void hideKeyboard() {
		// HIDE_NOT_ALWAYS hides the keyboard unless the user opened it explicitly.
		InputMethodManager imm = (InputMethodManager) RingDDApp.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * The text the latest suggestion request was made for. Responses carrying any other key are
	 * ignored as stale.
	 */
	private String currentKeyword;
	/**
	 * Set when a drop-down item is picked. It suppresses showing the next non-empty suggestion
	 * response, for example the one fired by the text the pick put into the box, and is then
	 * cleared.
	 */
	private boolean fromItemClick;

	// 初始化自动完成列表
	private void setupAutoComplete(AutoCompleteTextView searchView) {
		String[] items = loadHistory();
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.dropdown_item, items);
		this.historyItems = items;

		searchView.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
		searchView.setAdapter(adapter);
		searchView.setDropDownHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		// A threshold of 1 lets the drop-down filter from the first character typed.
		searchView.setThreshold(1);
		// On gaining focus while on screen, the history drop-down opens only if stored history
		// holds more than the clear label.
		searchView.setOnFocusChangeListener((view, hasFocus) -> {
			AutoCompleteTextView textView = (AutoCompleteTextView) view;
			Logger.log(TAG, "autocompletetextview, onFocusChange:" + hasFocus);
			if (hasFocus && textView.isShown()) {
				SharedPreferences settings = RingDDApp.getAppContext().getSharedPreferences(SEARCH_HISTORY_PREFS, Context.MODE_PRIVATE);
				final String history = settings.getString(HISTORY_KEY, HISTORY_CLEAR_LABEL);
				if (!history.equals(HISTORY_CLEAR_LABEL)) {
					DropDownHelper.showDropDownWithoutForceDark(textView);
				}
			}
		});
		searchView.setOnClickListener((v) -> {
			onAutoCompleteClick(v);
		});
		searchView.setOnItemClickListener((adapterView, view, position, id) -> {
			onSuggestItemClick(adapterView, view, position, id);
		});
		searchView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Logger.log(TAG, "onTextChanged, :" + s);
				// The clear button tracks whether there is any text. This runs before the flag
				// check, so it also updates for programmatic text.
				if(s != null && s.length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.INVISIBLE);
				}
				// Programmatic text set for a search should not pop up suggestions. fromSuggest is
				// not in this check.
				if (fromHot || fromPush || fromRid || fromVideoSearch || fromTop|| fromRelated) { // 不是输入的，不需要显示自动完成列表
					return;
				}
				if (s != null) {
					currentKeyword = s.toString();
				}
				// An empty box shows the cached history. Otherwise a new suggestion request is
				// made for the current text.
				if (TextUtils.isEmpty(currentKeyword)) {
					setDropDownItems(historyItems);
				} else {
					// search suggestions
					SearchSuggestManager searchSuggestManager = new SearchSuggestManager();
					searchSuggestManager.requestSuggestions(currentKeyword, new SearchSuggestManager.SuggestionCallback() {
						@Override
						public void onSuggestions(String key, String[] list) {
							// An empty or null key is treated as matching the current text. Only a
							// non-empty, different key is discarded as out of date.
							if (key != null && key.length() > 0 && !key.equals(currentKeyword)) {
								Logger.log(TAG, "\u4e0d\u662f\u5f53\u524d\u68c0\u7d22\u8bcd\u7684\u8054\u60f3\u7ed3\u679c\uff0c curword:" + currentKeyword + ", return word:" + key);
							} else if (list != null && list.length > 0) {
								Logger.log(TAG, "onSuggestData, key:" + key + " ,data:" + StringUtils.join(list, ","));
								if (!fromItemClick) {
									setDropDownItems(list);
									Logger.log(TAG, "show drop down");
									// Showing the drop-down goes through the handler, which
									// refocuses the input first and skips the work if the activity
									// is finishing.
									handler.sendEmptyMessage(SHOW_DROPDOWN_MSG);
								} else {
									Logger.log(TAG, "from item click, not show");
								}
								fromItemClick = false;
							} else {
								Logger.log(TAG, "onSuggestData, key:" + key + ", data:null");
							}
						}
					});
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Adds both fragments to one container and hides the results, so the keyword list is the first
	 * page shown.
	 */
	private void setupFragments() {
		FragmentManager mgr = getSupportFragmentManager();
		FragmentTransaction transaction = mgr.beginTransaction();
		transaction.add(R.id.content_layout, keywordFragment);
		transaction.add(R.id.content_layout, resultFragment);
		transaction.hide(resultFragment);
		transaction.commitAllowingStateLoss();
	}

	// 点击返回按钮事件
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// From the result list, back returns to keywords unless the screen was opened from
			// video. From the keyword list, back closes the activity.
			if (!keywordFragment.isVisible() && !openedFromVideo) {
				showHotwordList();
			} else {
				finish();
			}
		}
	};

	// 点击了搜索按钮事件
	private View.OnClickListener searchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			Logger.log(TAG, "Search Button Clicked!");
			String searchText = searchInput.getText().toString();

			// With an empty box, the hint is searched instead, unless it is null, empty, or the
			// generic hint set in onCreate. In those cases a toast asks for a keyword.
			if (TextUtils.isEmpty(searchText)) {
				CharSequence text = searchInput.getHint();
				if (text == null) {
					ToastUtils.show("\u8bf7\u8f93\u5165\u641c\u7d22\u5173\u952e\u8bcd");
					return;
				}

				searchText = text.toString();
				if (StringUtils.isEmpty(searchText) || searchText.equals("\u641c\u7d22\u94c3\u58f0\u3001\u7528\u6237\u3001\u89c6\u9891\u3001\u94c3\u5355")) {
					ToastUtils.show("\u8bf7\u8f93\u5165\u641c\u7d22\u5173\u952e\u8bcd");
					return;
				}

				// A search taken from the hint is tagged top, like a tap on the top list.
				fromTop = true;
			}

			// Focus is cleared before saving, because saveHistory replaces the adapter, and a
			// focused box could show the drop-down.
			searchInput.clearFocus();

			hideKeyboard();
			// 更新列表
			saveHistory(searchText);

			// playmode1 and playmode2 store the playmode int preference, then fall through to a
			// normal search of that text.
			if (searchText.equals("playmode1")) {
				PrefsUtils.putIntPref(RingDDApp.getAppContext(), "playmode", 1);
			} else if (searchText.equals("playmode2")) {
				PrefsUtils.putIntPref(RingDDApp.getAppContext(), "playmode", 2);
			}

			// Inputs starting with *#06# are matched case-insensitively as hidden commands. They
			// show the install source, open test activities, turn on debug logging or dump logcat.
			// They run no search, and they leave the from flags as they were.
			if (searchText.equalsIgnoreCase("*#06#getinstallsrc")) {
				Toast.makeText(SearchActivity.this,
						CommonUtils.getInstallSource(), Toast.LENGTH_LONG).show();
			} else if (searchText.equalsIgnoreCase("*#06#testctcc")) {
				Intent intent = new Intent(SearchActivity.this, TestCtcc.class);
				startActivity(intent);
			}
			else if (searchText.equalsIgnoreCase("*#06#testcucc")) {
				Intent intent = new Intent(SearchActivity.this, TestCucc.class);
				startActivity(intent);
			}
			else if (searchText.equalsIgnoreCase("*#06#testcmcc")) {
				Intent intent = new Intent(SearchActivity.this, TestCmccWeb.class);
				startActivity(intent);
			}
			else if (searchText.equalsIgnoreCase("*#06#testcmring")) {
				Intent intent = new Intent(SearchActivity.this, RingMonthTestActivity.class);
				startActivity(intent);
			}
			else if (searchText.equalsIgnoreCase("*#06#debug")) {
				Logger.debugEnabled = true;
				LogConfig.silentMode = false;
				ToastUtils.show("\u5df2\u5f00\u542f\u8c03\u8bd5\u6a21\u5f0f\uff0c \u65e5\u5fd7\u6587\u4ef6\u8def\u5f84\uff1a/sdcard/soldaren/melnodex.log");
			} else if (searchText.equalsIgnoreCase("*#06#logcat")) {
				String cmd[] = {"logcat", "-v", "time", "-d", "-f", "/sdcard/logcat.log"};
				Runtime runtime = Runtime.getRuntime();
				Process process;
				try {
					// Runs logcat on the calling thread and waits for it, so the UI blocks until
					// the dump ends. An IOException or interrupt only prints the stack trace and
					// skips the toast.
					process = runtime.exec(cmd);
					process.waitFor();
					process.exitValue();
					Toast.makeText(SearchActivity.this,
							"\u65e5\u5fd7\u5df2\u53d6\u51fa\uff0c\u8bf7\u62f7\u8d1d/sdcard/logcat.log" , Toast.LENGTH_LONG)
							.show();

				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {

				String word = searchText;
				String from = "input";
				if (fromRid) {
					word = "&rid=" + searchText;
				}

				// When several flags are set, the first match in this order wins: push, related,
				// top, hot, suggest, video_search. With none set, the tag is input.
				if (fromPush) {
					from = "push";
				} else if (fromRelated){
					from = "search_relate";
				} else if (fromTop) {
					from = "top"; // 从搜索榜列表
				} else if (fromHot) {
					from = "hot";
				} else if (fromSuggest) {
					from = "suggest";
				} else if (fromVideoSearch) {
					from = "video_search";
				}

				final String finalQuery = word;
				final String finalSource = from;
				// Captured before showSearchRingList hides the keyword fragment, so the result
				// fragment learns whether the keyword list was visible when the search began.
				final boolean showingHotwords = keywordFragment.isVisible();
				showSearchRingList();
                // The query and tag are final copies, so the deferred callback uses this search's
                // values even after the flags below are reset.
                ObserverCenter.getInstance().post(new ObserverCenter.Callback() {
                    @Override
                    public void run() {
                        resultFragment.showResult(finalQuery, finalSource, showingHotwords);
                    }
                });

				// Resetting every flag makes the next typed text fetch suggestions again and be
				// tagged input.
				fromHot = false;
				fromPush = false;
				fromRid = false;
				fromSuggest = false;
				fromVideoSearch = false;
				fromTop = false;
				fromRelated = false;
			}

		}
	};

	// 点击搜索框跳出历史列表
	private void onAutoCompleteClick(View v) {
		AutoCompleteTextView searchKeyword = (AutoCompleteTextView) v;
		String nowWord = searchKeyword.getText().toString();
		if (nowWord.length() == 0) {
			SharedPreferences settings = RingDDApp.getAppContext().getSharedPreferences(SEARCH_HISTORY_PREFS, Context.MODE_PRIVATE);
			final String history = settings.getString(HISTORY_KEY, HISTORY_CLEAR_LABEL);
			if (!history.equals(HISTORY_CLEAR_LABEL)) {
				DropDownHelper.showDropDownWithoutForceDark(searchInput);
			}
		}
	}

	/**
	 * The item text is read from the row view, not from the adapter position, to tell the clear
	 * label apart from a real entry.
	 */
	private void onSuggestItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		TextView itemText = (TextView) view.findViewById(R.id.auto_complete_item);
		fromItemClick = true;
		// Picking the clear label wipes history and empties the box instead of searching.
		if (itemText.getText().equals(HISTORY_CLEAR_LABEL)) {
			clearHistory();
			searchInput.dismissDropDown();
			searchInput.setText("");
		} else {
			if (this.searchButton != null) {
				// The picked item's text is already in the box. The search is tagged suggest
				// unless a higher-priority flag is set.
				fromSuggest = true;
				searchButton.performClick();
			}
		}
	}

	// 软键盘回车事件
	private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// UNSPECIFIED also covers the Enter key on a hardware keyboard. Events that are not
		// ACTION_DOWN are consumed without searching, so one key press gives one search.
		if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
			if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
				return true;
			}
			searchButton.performClick();
			searchInput.dismissDropDown();
			return true;
		}
		return false;
	}

	/**
	 * Hides the button here as well, since onTextChanged also hides it when the text becomes
	 * empty.
	 */
	private void onClearClicked(View v) {
		searchInput.setText("");
		clearButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onSlideStart() {

	}

	/**
	 * Clears hot and top so the related tag is chosen, then searches the keyword like a typed
	 * query, with suggestions suppressed by fromRelated.
	 */
	private void onRelatedKeywordClicked(String keyword) {
		Logger.log(TAG, "onRelatedKeywordClicked: " + keyword);
		if (this.searchButton != null) {
			fromHot = false;
			fromTop = false;
			fromRelated= true;
			searchInput.clearFocus();
			searchInput.setText(keyword);
			searchButton.performClick();
		}
	}

	/**
	 * Slide-to-close closes the activity on the keyword list. On results it acts only when the
	 * result fragment is on page 0, finishing if opened from video and otherwise returning to the
	 * keyword list.
	 */
	@Override
	public void onSlideFinish() {
		if (keywordFragment.isVisible()) {
			finish();
		} else if (resultFragment.getCurrentPage() == 0){
			if (openedFromVideo) {
				finish();
			} else {
				showHotwordList();
			}
		}
	}

	/**
	 * Runs on the thread whose looper it was created with, the main thread when the activity is
	 * built. It focuses the input before showing the drop-down, and it does nothing once the
	 * activity is finishing.
	 */
	private class SearchFocusHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (isFinishing()) {
				return;
			}

			searchInput.requestFocus();
			DropDownHelper.showDropDownWithoutForceDark(searchInput);
		}
	}

}
