/*
 * Finds the read screen's top bar, search and menu views once, in the constructor. The constructor
 * must therefore run after the activity's layout is set. applyThemeIfChanged re-applies the theme
 * mode only when SettingManager reports a mode different from the last one seen here.
 * setupListenPanel restyles the listen panel's seek bars, voice buttons, numbered dividers and
 * percent text from ThemeResources, then hands the activity to StyleManager for ListenStyle. Both
 * methods read global singletons, and neither keeps anything beyond the cached mode.
 */
package com.qd.smreader.bookread.text;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qd.smreader.ApplicationInit;
import com.qd.smreader.common.ThemeResources;
import com.qd.smreader.setting.SettingManager;
import com.qd.smreader.util.style.ListenStyle;
import com.qd.smreader.zone.style.StyleManager;
import com.qd.smreaderlt.R;

public final class ReadMenuHelper
{

	private Activity activity;
	private View topBar;
	private TextView topBackView;
	private ImageView bookmarkIcon;
	private ImageView contentIcon;
	private TextView nameLabel;
	private View searchPanel;
	private EditText keywordText;
	private Button searchStartButton;
	private View mainMenu;
	private View menuDivider;
	private ImageView rightButton;
	/**
	 * Starts at -1 so that the first applyThemeIfChanged call applies the theme, unless
	 * getThemeMode itself returns -1.
	 */
	private int lastSettingValue = -1;
	private int listenPanelIndex = -1;
	private int listenSpeedIndex = -1;

	public ReadMenuHelper(Activity activity1)
	{
		activity = activity1;
		topBar = activity.findViewById(R.id.topBar);
		topBackView = (TextView)activity.findViewById(R.id.top_back);
		bookmarkIcon = (ImageView)activity.findViewById(R.id.txt_bookmark);
		contentIcon = (ImageView)activity.findViewById(R.id.txt_content);
		nameLabel = (TextView)activity.findViewById(R.id.name_label);
		searchPanel = activity.findViewById(R.id.search_panel);
		keywordText = (EditText)activity.findViewById(R.id.keyword_text);
		searchStartButton = (Button)activity.findViewById(R.id.search_start_button);
		mainMenu = activity.findViewById(R.id.main_menu);
		menuDivider = activity.findViewById(R.id.menu_divider_horizontal);
		rightButton = (ImageView)activity.findViewById(R.id.btn_right);
	}

	public final boolean applyThemeIfChanged()
	{
		boolean changed;
		// Returns true only on a change; repeated calls with the same mode do nothing and return
		// false.
		if (lastSettingValue != SettingManager.getInstance().getThemeMode())
		{
			lastSettingValue = SettingManager.getInstance().getThemeMode();
			changed = true;
		} else
		{
			changed = false;
		}
		if (changed)
		{
			SettingManager.getInstance().applyThemeMode();
			return true;
		} else
		{
			return false;
		}
	}

	public final void setupListenPanel()
	{
		// The whole restyle is skipped when the layout has no listen panel.
		if (activity.findViewById(R.id.LinearLayoutListener) != null)
		{
			ThemeResources.applySeekBarStyle((SeekBar)activity.findViewById(R.id.listen_progress_seekBar));
			ThemeResources.applySeekBarStyle((SeekBar)activity.findViewById(R.id.listen_volume_seekBar));
			// Each voice button takes the theme's drawable of that name, falling back to the
			// built-in one.
			activity.findViewById(R.id.RadioButtonGirl).setBackgroundResource(ThemeResources.getResourceId("drawable", "read_girl", R.drawable.read_girl));
			activity.findViewById(R.id.RadioButtonBoy).setBackgroundResource(ThemeResources.getResourceId("drawable", "read_boy", R.drawable.read_boy));
			activity.findViewById(R.id.RadioButtonGD).setBackgroundResource(ThemeResources.getResourceId("drawable", "read_guandong", R.drawable.read_guandong));
			activity.findViewById(R.id.RadioButtonSC).setBackgroundResource(ThemeResources.getResourceId("drawable", "read_shichuan", R.drawable.read_shichuan));
			// If the theme has no divider drawable this is 0, and setBackgroundResource(0) removes
			// the background.
			int dividerRes = ThemeResources.getResourceId("drawable", "menu_bottom_repeat_driver_horizontal", 0);
			// Dividers are found by name, line_1 to line_10. getIdentifier returns 0 for a name
			// missing from the app, and those are skipped.
			for (int j = 1; j <= 10; j++)
			{
				int dividerId = ApplicationInit.appContext.getResources().getIdentifier((new StringBuilder()).append("line_").append(j).toString(), "id", ApplicationInit.appContext.getPackageName());
				if (dividerId != 0)
				{
					View view = activity.findViewById(dividerId);
					if (view != null)
					{
						view.setBackgroundResource(dividerRes);
					}
				}
			}

			((TextView)activity.findViewById(R.id.TextViewPercent)).setTextColor(ThemeResources.getColor("play_percent"));
			StyleManager.getInstance().apply(ListenStyle.class, activity);
		}
	}
}
