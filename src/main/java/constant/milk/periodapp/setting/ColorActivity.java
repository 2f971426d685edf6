/*
 * A color settings screen with two panels, picked by colorMode: one for the top-bar and app
 * colors, one for the two widget styles' background color, transparency level and text color. Each
 * choice goes through a ColorDialog or ListDialog2, is written to PreferenceStore, and is then
 * shown again by refreshScreen, which re-reads every swatch from the store. refreshColors re-tints
 * the screen itself and runs only after top or app colors change or are reset. Those same handlers
 * call setResult(RESULT_OK), so the caller can tell that the app's look changed.
 */
package constant.milk.periodapp.setting;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import constant.milk.periodapp.BaseActivity;
import constant.milk.periodapp.R;
import constant.milk.periodapp.dialog.ColorDialog;
import constant.milk.periodapp.dialog.ListDialog2;
import constant.milk.periodapp.dialog.YesNoDialog2;
import constant.milk.periodapp.pref.PreferenceStore;
import constant.milk.periodapp.pref.UiHelper;

import java.util.ArrayList;

public class ColorActivity extends BaseActivity {
	/**
	 * 0 shows the top/app panel and 1 shows the widget panel. For any other value updateModeViews
	 * changes nothing.
	 */
	private int colorMode;
	/**
	 * The widget handlers use this shared instance. The top/app and reset handlers build a fresh
	 * PreferenceStore instead.
	 */
	private PreferenceStore settings;
	/**
	 * The position of each label is the transparency level that gets stored. updateModeViews looks
	 * labels up by that level, so a stored level outside 0..5 throws IndexOutOfBoundsException.
	 */
	private ArrayList<String> tumungOptions;

	private TextView backText;
	private TextView resetText;
	private View radioView1;
	private View radioView2;
	private TextView radioText1;
	private TextView radioText2;
	private View topColorView;
	private TextView topColorText;
	private View appColorView;
	private TextView appColorText;
	private View widgetColor1View;
	private TextView widgetColor1Text;
	private View widgetColor2View;
	private TextView widgetColor2Text;
	private View widgetTumung1View;
	private TextView widgetTumung1Text;
	private View widgetTumung2View;
	private TextView widgetTumung2Text;
	private View widgetTextColor1View;
	private TextView widgetTextColor1Text;
	private View widgetTextColor2View;
	private TextView widgetTextColor2Text;

	private ListDialog2 tumungDialog;
	/**
	 * Kept as a field because its own confirm callback dismisses it through this reference.
	 */
	private YesNoDialog2 resetDialog;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.color_activity);
		// bindViews must run first, because bindListeners attaches handlers to the fields it
		// fills. Reversing the two calls would throw NullPointerException.
		bindViews();
		bindListeners();

		tumungOptions = new ArrayList<>();
		tumungOptions.add("불투명");
		tumungOptions.add("투명(20%)");
		tumungOptions.add("투명(40%)");
		tumungOptions.add("투명(60%)");
		tumungOptions.add("투명(80%)");
		tumungOptions.add("투명(100%)");

		// settings must be assigned before refreshScreen, since updateModeViews reads every swatch
		// color from it.
		settings = new PreferenceStore(context);
		colorMode = 0;
		refreshScreen();
		refreshColors();
	}

	/**
	 * Replaces the alpha part of a color string with the one for a transparency index. It accepts
	 * "#AARRGGBB" with an ff alpha, or "#RRGGBB". With level 2, both "#ff123456" and "#123456"
	 * become "#99123456". Any index outside 1..5 gives full opacity.
	 */
	private String applyAlpha(final int level, String color) {
		String alpha;
		// Each level lowers the alpha byte by 0x33, which is 20% of 255. Level 3 gives 0x66, about
		// 40% opacity, which matches the "60% transparent" label at index 3.
		if (level == 1) {
			alpha = "#cc";
		} else if (level == 2) {
			alpha = "#99";
		} else if (level == 3) {
			alpha = "#66";
		} else if (level == 4) {
			alpha = "#33";
		} else if (level == 5) {
			alpha = "#00";
		} else {
			alpha = "#ff";
		}
		// In an eight-digit value a leading "#ff" is the opaque alpha byte and is overwritten.
		// Otherwise, as in a six-digit "#ff9800", the alpha is inserted right after "#".
		final int index = color.indexOf("#ff");
		final String searchText;
		if (index != -1 && color.length() == 9) {
			searchText = "#ff";
		} else {
			searchText = "#";
		}
		// String.replace changes every match, so this relies on the value holding a single "#".
		color = color.replace(searchText, alpha);
		return color;
	}

	private void refreshColors() {
		// Color.parseColor throws IllegalArgumentException if a stored color string cannot be
		// parsed. That holds for every parse in this class.
		final PreferenceStore settings = new PreferenceStore(context);
		final String color = settings.getColorApp();
		UiHelper.tintImages((ViewGroup)findViewById(android.R.id.content), color);
		final View title = findViewById(R.id.colorTitleView);
		title.setBackgroundColor(Color.parseColor(settings.getColorTop()));
		UiHelper.applyPushBackground(this, findViewById(R.id.colorResetTextView));
		UiHelper.applyOutlineBackground(this, findViewById(R.id.colorTeduriView1));
		UiHelper.applyTopBackground(this, findViewById(R.id.colorBanwonView1));
		UiHelper.applyOutlineBackground(this, findViewById(R.id.widgetSettingTeduriView1));
		UiHelper.applyTopBackground(this, findViewById(R.id.widgetSettingBanwonView1));
		UiHelper.applyOutlineBackground(this, findViewById(R.id.widgetSettingTeduriView2));
		UiHelper.applyTopBackground(this, findViewById(R.id.widgetSettingBanwonView2));
		UiHelper.applyOutlineBackground(this, findViewById(R.id.widgetSettingTeduriView3));
		UiHelper.applyTopBackground(this, findViewById(R.id.widgetSettingBanwonView3));
	}

	/**
	 * Redraws only the active panel. Handlers that also change the screen's own tint call
	 * refreshColors after this.
	 */
	protected void refreshScreen() {
		updateModeViews();
	}

	private void updateModeViews() {
		if (colorMode == 0) {
			radioText1.setBackgroundResource(R.drawable.ic_radio_push);
			radioText2.setBackgroundResource(R.drawable.ic_radio_def);
			findViewById(R.id.colorTeduriView1).setVisibility(View.VISIBLE);
			findViewById(R.id.colorWidgetView).setVisibility(View.GONE);
			// Swatches show the stored colors as backgrounds, so a new pick is visible as soon as
			// refreshScreen runs again.
			topColorText.setBackgroundColor(Color.parseColor(settings.getColorTop()));
			appColorText.setBackgroundColor(Color.parseColor(settings.getColorApp()));
		} else if (colorMode == 1) {
			radioText1.setBackgroundResource(R.drawable.ic_radio_def);
			radioText2.setBackgroundResource(R.drawable.ic_radio_push);
			findViewById(R.id.colorTeduriView1).setVisibility(View.GONE);
			findViewById(R.id.colorWidgetView).setVisibility(View.VISIBLE);

			widgetColor1Text.setBackgroundColor(Color.parseColor(settings.getWidgetSmallColor()));
			widgetColor2Text.setBackgroundColor(Color.parseColor(settings.getWidgetColor()));

			// The label text and the preview background both come from the same stored level. For
			// example, level 1 with "#ff123456" shows "투명(20%)" on "#cc123456".
			widgetTumung1Text.setText(tumungOptions.get(settings.getWidgetSmallTumung()));
			widgetTumung2Text.setText(tumungOptions.get(settings.getWidgetTumung()));
			widgetTumung1Text.setBackgroundColor(Color.parseColor(applyAlpha(settings.getWidgetSmallTumung(), settings.getWidgetSmallColor())));
			widgetTumung2Text.setBackgroundColor(Color.parseColor(applyAlpha(settings.getWidgetTumung(), settings.getWidgetColor())));

			// The text-color swatches reuse the translucent widget background, so each text color
			// is previewed against the background it will sit on.
			widgetTextColor1Text.setBackgroundColor(Color.parseColor(applyAlpha(settings.getWidgetSmallTumung(), settings.getWidgetSmallColor())));
			widgetTextColor2Text.setBackgroundColor(Color.parseColor(applyAlpha(settings.getWidgetTumung(), settings.getWidgetColor())));

			widgetTextColor1Text.setTextColor(Color.parseColor(settings.getWidgetSmallTextColor()));
			widgetTextColor2Text.setTextColor(Color.parseColor(settings.getWidgetTextColor()));
		}
	}

	protected void bindViews() {
		backText = (TextView)findViewById(R.id.colorBackTextView);
		radioView1 = findViewById(R.id.colorRadioView1);
		radioView2 = findViewById(R.id.colorRadioView2);
		radioText1 = (TextView)findViewById(R.id.colorRadioTextView1);
		radioText2 = (TextView)findViewById(R.id.colorRadioTextView2);
		topColorView = findViewById(R.id.colorTopView);
		topColorText = (TextView)findViewById(R.id.colorTopTextView);
		appColorView = findViewById(R.id.colorAppView);
		appColorText = (TextView)findViewById(R.id.colorAppTextView);
		widgetColor1View = findViewById(R.id.widgetColor1View);
		widgetColor1Text = (TextView)findViewById(R.id.widgetColor1TextView);
		widgetColor2View = findViewById(R.id.widgetColor2View);
		widgetColor2Text = (TextView)findViewById(R.id.widgetColor2TextView);
		widgetTumung1View = findViewById(R.id.widgetTumung1View);
		widgetTumung1Text = (TextView)findViewById(R.id.widgetTumung1TextView);
		widgetTumung2View = findViewById(R.id.widgetTumung2View);
		widgetTumung2Text = (TextView)findViewById(R.id.widgetTumung2TextView);
		widgetTextColor1View = findViewById(R.id.widgetTextColor1View);
		widgetTextColor1Text = (TextView)findViewById(R.id.widgetTextColor1TextView);
		widgetTextColor2View = findViewById(R.id.widgetTextColor2View);
		widgetTextColor2Text = (TextView)findViewById(R.id.widgetTextColor2TextView);
		resetText = (TextView)findViewById(R.id.colorResetTextView);
	}

	protected void bindListeners() {
		backText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				finish();
			}
		});
		// Switching panels only changes colorMode and redraws. Nothing is stored.
		radioView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				colorMode = 0;
				updateModeViews();
			}
		});
		radioView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				colorMode = 1;
				updateModeViews();
			}
		});
		topColorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// On selection the handler stores the top color, shows a toast, redraws the panel
				// and re-tints the screen, then marks the result OK.
				final ColorDialog dialog = new ColorDialog(context);
				dialog.setSelectListener(new ColorDialog.ColorSelectListener() {
					@Override
					public void onColorSelected(final String color) {
						final PreferenceStore settings = new PreferenceStore(context);
						settings.setColorTop(color);
						UiHelper.showToast(context, getString(R.string.topColorOk));
						refreshScreen();
						refreshColors();
						setResult(Activity.RESULT_OK);
					}
				});
				dialog.show();
			}
		});
		appColorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final ColorDialog dialog = new ColorDialog(context);
				dialog.setSelectListener(new ColorDialog.ColorSelectListener() {
					@Override
					public void onColorSelected(final String color) {
						final PreferenceStore settings = new PreferenceStore(context);
						settings.setColorApp(color);
						UiHelper.showToast(context, getString(R.string.appColorOk));
						refreshScreen();
						refreshColors();
						setResult(Activity.RESULT_OK);
					}
				});
				dialog.show();
			}
		});
		// Widget handlers call only refreshScreen and never setResult, because widget colors do
		// not tint this screen.
		widgetColor1View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				final ColorDialog dialog = new ColorDialog(context);
				dialog.setSelectListener(new ColorDialog.ColorSelectListener() {
					@Override
					public void onColorSelected(final String color) {
						settings.setWidgetSmallColor(color);
						UiHelper.showToast(context, getString(R.string.widgetColorOk));
						refreshScreen();
					}
				});
				dialog.show();
			}
		});
		widgetColor2View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				final ColorDialog dialog = new ColorDialog(context);
				dialog.setSelectListener(new ColorDialog.ColorSelectListener() {
					@Override
					public void onColorSelected(final String color) {
						settings.setWidgetColor(color);
						UiHelper.showToast(context, getString(R.string.widgetColorOk));
						refreshScreen();
					}
				});
				dialog.show();
			}
		});
		widgetTumung1View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The selected title is mapped back to its level by exact string match. A title
				// that matches no branch stores nothing, but the toast and redraw still run.
				tumungDialog = new ListDialog2(context, "투명도를 선택해주세요.", new ListDialog2.SelectListener() {
					@Override
					public void onItemSelected(final String title) {
						if (title.equals("불투명")) {
							settings.setWidgetSmallTumung(0);
						} else if (title.equals("투명(20%)")) {
							settings.setWidgetSmallTumung(1);
						} else if (title.equals("투명(40%)")) {
							settings.setWidgetSmallTumung(2);
						} else if (title.equals("투명(60%)")) {
							settings.setWidgetSmallTumung(3);
						} else if (title.equals("투명(80%)")) {
							settings.setWidgetSmallTumung(4);
						} else if (title.equals("투명(100%)")) {
							settings.setWidgetSmallTumung(5);
						}
						UiHelper.showToast(context, getString(R.string.widgetTumungOk));
						refreshScreen();
					}
				}, tumungOptions);
				tumungDialog.show();
			}
		});
		widgetTumung2View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Same mapping as the small-widget dialog, but it writes the other widget's
				// transparency. Both dialogs share the tumungDialog field.
				tumungDialog = new ListDialog2(context, "투명도를 선택해주세요.", new ListDialog2.SelectListener() {
					@Override
					public void onItemSelected(final String title) {
						if (title.equals("불투명")) {
							settings.setWidgetTumung(0);
						} else if (title.equals("투명(20%)")) {
							settings.setWidgetTumung(1);
						} else if (title.equals("투명(40%)")) {
							settings.setWidgetTumung(2);
						} else if (title.equals("투명(60%)")) {
							settings.setWidgetTumung(3);
						} else if (title.equals("투명(80%)")) {
							settings.setWidgetTumung(4);
						} else if (title.equals("투명(100%)")) {
							settings.setWidgetTumung(5);
						}
						UiHelper.showToast(context, getString(R.string.widgetTumungOk));
						refreshScreen();
					}
				}, tumungOptions);
				tumungDialog.show();
			}
		});
		widgetTextColor1View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				final ColorDialog dialog = new ColorDialog(context);
				dialog.setSelectListener(new ColorDialog.ColorSelectListener() {
					@Override
					public void onColorSelected(final String color) {
						settings.setWidgetSmallTextColor(color);
						UiHelper.showToast(context, getString(R.string.widgetTextColorOk));
						refreshScreen();
					}
				});
				dialog.show();
			}
		});
		widgetTextColor2View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				final ColorDialog dialog = new ColorDialog(context);
				dialog.setSelectListener(new ColorDialog.ColorSelectListener() {
					@Override
					public void onColorSelected(final String color) {
						settings.setWidgetTextColor(color);
						UiHelper.showToast(context, getString(R.string.widgetTextColorOk));
						refreshScreen();
					}
				});
				dialog.show();
			}
		});
		resetText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// resetDialog is assigned before show, so the field is set by the time the confirm
				// callback dismisses it.
				resetDialog = new YesNoDialog2(context, getString(R.string.notice), getString(R.string.colorResetQuestion), new View.OnClickListener() {
					@Override
					public void onClick(final View view) {
						resetDialog.dismiss();
						final PreferenceStore settings = new PreferenceStore(context);
						// Only the group of the visible panel is cleared. refreshColors and
						// setResult run in either mode, even though a widget reset does not touch
						// the top or app colors.
						if (colorMode == 0) {
							settings.clearTopColors();
						} else if (colorMode == 1) {
							settings.clearWidgetSettings();
						}
						UiHelper.showToast(context, getString(R.string.colorResetOk));
						refreshScreen();
						refreshColors();
						setResult(Activity.RESULT_OK);
					}
				});
				resetDialog.show();
			}
		});
	}
}
