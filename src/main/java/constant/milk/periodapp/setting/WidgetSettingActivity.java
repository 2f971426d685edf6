/*
 * Settings screen for two widget appearances, a small one and a regular one. Each has a background
 * color, a transparency level and a text color kept in PreferenceStore. Every row opens a dialog
 * whose callback writes the choice to preferences, shows a toast and calls refreshColors, which
 * rereads all six values and repaints the preview views. Transparency is stored as a level from 0
 * to 5 that indexes transparencyLabels for display and picks an alpha in withAlpha for the
 * previews. onCreate attaches the listeners before it creates prefs and the label list; this works
 * because the listeners only touch them when clicked, but refreshColors must come after both
 * exist.
 */
package constant.milk.periodapp.setting;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import constant.milk.periodapp.BaseActivity;
import constant.milk.periodapp.R;
import constant.milk.periodapp.dialog.ColorDialog;
import constant.milk.periodapp.dialog.ColorTextDialog;
import constant.milk.periodapp.dialog.ListDialog2;
import constant.milk.periodapp.dialog.YesNoDialog2;
import constant.milk.periodapp.pref.PreferenceStore;
import constant.milk.periodapp.pref.UiHelper;

import java.util.ArrayList;

public class WidgetSettingActivity extends BaseActivity {
    /**
     * Replaced with a new ColorDialog on every color-row click; both color rows share this field.
     */
    private ColorDialog colorDialog;
    /**
     * Like colorDialog, rebuilt on each transparency-row click and shared by both rows.
     */
    private ListDialog2 transparencyDialog;
    /**
     * Position in this list equals the stored transparency level, so the order set in onCreate
     * must match the level numbers used in the selection handlers and in withAlpha.
     */
    private ArrayList<String> transparencyLabels;
    /**
     * Created in onCreate and read by every listener and by refreshColors.
     */
    private PreferenceStore prefs;

    private TextView backTextView;
    private View color1View;
    private View color2View;
    private TextView color1TextView;
    private TextView color2TextView;
    private View tumung1View;
    private View tumung2View;
    private TextView tumung1TextView;
    private TextView tumung2TextView;
    private View textColor1View;
    private View textColor2View;
    private TextView textColor1TextView;
    private TextView textColor2TextView;
    private TextView resetTextView;
    private YesNoDialog2 resetConfirmDialog;

    // Replaces the alpha part of a color string with the one for the given transparency level
    private String withAlpha(int level, String color) {
        // Each level lowers the alpha by 0x33: 1 gives cc, 2 gives 99, 3 gives 66, 4 gives 33 and
        // 5 gives 00, fully transparent. Level 0 and any other value keep ff, opaque.
        String alpha;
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

        // Accepted inputs are an 8-digit color starting with lowercase "#ff", or a 6-digit
        // "#rrggbb". "#123456" and "#ff9800" become "#99123456" and "#99ff9800" at level 2. Both
        // forms give a valid #aarrggbb for Color.parseColor.
        String searchFor = "#ff";
        if (color.indexOf(searchFor) == -1 || color.length() != 9) {
            searchFor = "#";
        }

        // replace swaps every match, but a color holds a single "#", so only the leading part
        // changes. At level 0 an 8-digit input comes back unchanged because ff replaces ff.
        return color.replace(searchFor, alpha);
    }

    /**
     * Tints images with the app color, fills the title bar with the top color, and gives the reset
     * button and the three grouped blocks their styled backgrounds. It runs once from onCreate
     * after prefs is set, since it reads prefs.
     */
    private void applyTheme() {
        View contentView = findViewById(android.R.id.content);
        UiHelper.tintImages((ViewGroup) contentView, prefs.getColorApp());
        findViewById(R.id.widgetSettingTitleView).setBackgroundColor(Color.parseColor(prefs.getColorTop()));
        UiHelper.applyPushBackground(this, findViewById(R.id.widgetResetTextView));
        UiHelper.applyOutlineBackground(this, findViewById(R.id.widgetSettingTeduriView1));
        UiHelper.applyTopBackground(this, findViewById(R.id.widgetSettingBanwonView1));
        UiHelper.applyOutlineBackground(this, findViewById(R.id.widgetSettingTeduriView2));
        UiHelper.applyTopBackground(this, findViewById(R.id.widgetSettingBanwonView2));
        UiHelper.applyOutlineBackground(this, findViewById(R.id.widgetSettingTeduriView3));
        UiHelper.applyTopBackground(this, findViewById(R.id.widgetSettingBanwonView3));
    }

    /**
     * Rereads every widget setting on each call, so callbacks only need to save a value and call
     * this. The stored levels must lie in 0 to 5, because they index transparencyLabels.
     */
    protected void refreshColors() {
        // The two color swatches show the chosen colors as saved, without transparency.
        this.color1TextView.setBackgroundColor(Color.parseColor(this.prefs.getWidgetSmallColor()));
        this.color2TextView.setBackgroundColor(Color.parseColor(this.prefs.getWidgetColor()));
        // The level read from prefs picks its display label directly; level 3, for example, shows
        // the fourth entry.
        this.tumung1TextView.setText(this.transparencyLabels.get(this.prefs.getWidgetSmallTumung()));
        this.tumung2TextView.setText(this.transparencyLabels.get(this.prefs.getWidgetTumung()));

        // Transparency previews combine each color with its level; for level 2 and #ff0ea9be the
        // background parses from #990ea9be.
        this.tumung1TextView.setBackgroundColor(Color.parseColor(withAlpha(this.prefs.getWidgetSmallTumung(), this.prefs.getWidgetSmallColor())));
        this.tumung2TextView.setBackgroundColor(Color.parseColor(withAlpha(this.prefs.getWidgetTumung(), this.prefs.getWidgetColor())));


        // Text-color previews reuse the same blended background as the transparency previews, so
        // the text color is shown over that combination.
        this.textColor1TextView.setBackgroundColor(Color.parseColor(withAlpha(this.prefs.getWidgetSmallTumung(), this.prefs.getWidgetSmallColor())));
        this.textColor2TextView.setBackgroundColor(Color.parseColor(withAlpha(this.prefs.getWidgetTumung(), this.prefs.getWidgetColor())));

        this.textColor1TextView.setTextColor(Color.parseColor(this.prefs.getWidgetSmallTextColor()));
        this.textColor2TextView.setTextColor(Color.parseColor(this.prefs.getWidgetTextColor()));
    }

    /**
     * Only looks up views; it does not touch the label list or prefs, so it can run before they
     * exist.
     */
    protected void bindViews() {
        this.backTextView = (TextView) findViewById(R.id.widgetSettingBackTextView);
        this.color1View = findViewById(R.id.widgetColor1View);
        this.color1TextView = (TextView) findViewById(R.id.widgetColor1TextView);
        this.color2View = findViewById(R.id.widgetColor2View);
        this.color2TextView = (TextView) findViewById(R.id.widgetColor2TextView);

        this.tumung1View = findViewById(R.id.widgetTumung1View);
        this.tumung1TextView = (TextView) findViewById(R.id.widgetTumung1TextView);
        this.tumung2View = findViewById(R.id.widgetTumung2View);
        this.tumung2TextView = (TextView) findViewById(R.id.widgetTumung2TextView);

        this.textColor1View = findViewById(R.id.widgetTextColor1View);
        this.textColor1TextView = (TextView) findViewById(R.id.widgetTextColor1TextView);
        this.textColor2View = findViewById(R.id.widgetTextColor2View);
        this.textColor2TextView = (TextView) findViewById(R.id.widgetTextColor2TextView);
        this.resetTextView = (TextView) findViewById(R.id.widgetResetTextView);
    }

    protected void setClickListeners() {
        this.backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WidgetSettingActivity.this.finish();
            }
        });

        // Small-widget background color: the dialog hands back a color string, which is saved and
        // then shown by refreshColors.
        this.color1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WidgetSettingActivity.this.colorDialog = new ColorDialog(WidgetSettingActivity.this.context);
                WidgetSettingActivity.this.colorDialog.setSelectListener(new ColorDialog.ColorSelectListener() {
                    @Override
                    public void onColorSelected(String colorString) {
                        WidgetSettingActivity.this.prefs.setWidgetSmallColor(colorString);
                        UiHelper.showToast(WidgetSettingActivity.this.context, WidgetSettingActivity.this.getString(R.string.widgetColorOk));
                        WidgetSettingActivity.this.refreshColors();
                    }
                });
                WidgetSettingActivity.this.colorDialog.show();
            }
        });
        // Same flow as the small-widget row, saving to the regular widget color instead.
        this.color2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WidgetSettingActivity.this.colorDialog = new ColorDialog(WidgetSettingActivity.this.context);
                WidgetSettingActivity.this.colorDialog.setSelectListener(new ColorDialog.ColorSelectListener() {
                    @Override
                    public void onColorSelected(String colorString) {
                        WidgetSettingActivity.this.prefs.setWidgetColor(colorString);
                        UiHelper.showToast(WidgetSettingActivity.this.context, WidgetSettingActivity.this.getString(R.string.widgetColorOk));
                        WidgetSettingActivity.this.refreshColors();
                    }
                });
                WidgetSettingActivity.this.colorDialog.show();
            }
        });

        // Asks for confirmation, then closes the dialog, clears the widget settings and repaints,
        // so the previews show whatever values prefs returns after clearing.
        this.resetTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WidgetSettingActivity.this.resetConfirmDialog = new YesNoDialog2(WidgetSettingActivity.this.context, WidgetSettingActivity.this.getString(R.string.notice),
                        WidgetSettingActivity.this.getString(R.string.colorResetQuestion), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                WidgetSettingActivity.this.resetConfirmDialog.dismiss();

                                WidgetSettingActivity.this.prefs.clearWidgetSettings();
                                UiHelper.showToast(WidgetSettingActivity.this.context, WidgetSettingActivity.this.getString(R.string.colorResetOk));
                                WidgetSettingActivity.this.refreshColors();
                            }
                        });
                WidgetSettingActivity.this.resetConfirmDialog.show();
            }
        });

        // The chosen label is matched back to its level by string comparison. A string that
        // matches none leaves the level as it was but still shows the toast and refreshes. The
        // dialog lists transparencyLabels itself, so each listed item has a match.
        this.tumung1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WidgetSettingActivity.this.transparencyDialog = new ListDialog2(WidgetSettingActivity.this.context, "투명도를 선택해주세요.", new ListDialog2.SelectListener() {
                    @Override
                    public void onItemSelected(String item) {
                        if (item.equals("불투명")) {
                            WidgetSettingActivity.this.prefs.setWidgetSmallTumung(0);
                        } else if (item.equals("투명(20%)")) {
                            WidgetSettingActivity.this.prefs.setWidgetSmallTumung(1);
                        } else if (item.equals("투명(40%)")) {
                            WidgetSettingActivity.this.prefs.setWidgetSmallTumung(2);
                        } else if (item.equals("투명(60%)")) {
                            WidgetSettingActivity.this.prefs.setWidgetSmallTumung(3);
                        } else if (item.equals("투명(80%)")) {
                            WidgetSettingActivity.this.prefs.setWidgetSmallTumung(4);
                        } else if (item.equals("투명(100%)")) {
                            WidgetSettingActivity.this.prefs.setWidgetSmallTumung(5);
                        }
                        UiHelper.showToast(WidgetSettingActivity.this.context, WidgetSettingActivity.this.getString(R.string.widgetTumungOk));
                        WidgetSettingActivity.this.refreshColors();
                    }
                }, WidgetSettingActivity.this.transparencyLabels);
                WidgetSettingActivity.this.transparencyDialog.show();
            }
        });
        // Same mapping as the small-widget row, stored as the regular widget's level.
        this.tumung2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WidgetSettingActivity.this.transparencyDialog = new ListDialog2(WidgetSettingActivity.this.context, "투명도를 선택해주세요.", new ListDialog2.SelectListener() {
                    @Override
                    public void onItemSelected(String item) {
                        if (item.equals("불투명")) {
                            WidgetSettingActivity.this.prefs.setWidgetTumung(0);
                        } else if (item.equals("투명(20%)")) {
                            WidgetSettingActivity.this.prefs.setWidgetTumung(1);
                        } else if (item.equals("투명(40%)")) {
                            WidgetSettingActivity.this.prefs.setWidgetTumung(2);
                        } else if (item.equals("투명(60%)")) {
                            WidgetSettingActivity.this.prefs.setWidgetTumung(3);
                        } else if (item.equals("투명(80%)")) {
                            WidgetSettingActivity.this.prefs.setWidgetTumung(4);
                        } else if (item.equals("투명(100%)")) {
                            WidgetSettingActivity.this.prefs.setWidgetTumung(5);
                        }
                        UiHelper.showToast(WidgetSettingActivity.this.context, WidgetSettingActivity.this.getString(R.string.widgetTumungOk));
                        WidgetSettingActivity.this.refreshColors();
                    }
                }, WidgetSettingActivity.this.transparencyLabels);
                WidgetSettingActivity.this.transparencyDialog.show();
            }
        });

        // Small-widget text color from a ColorTextDialog, created anew on each click and not kept
        // in a field.
        this.textColor1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ColorTextDialog(WidgetSettingActivity.this.context, new ColorTextDialog.OnColorTextSelectedListener() {
                    @Override
                    public void onColorTextSelected(String color) {
                        WidgetSettingActivity.this.prefs.setWidgetSmallTextColor(color);
                        UiHelper.showToast(WidgetSettingActivity.this.context, WidgetSettingActivity.this.getString(R.string.widgetTextColorOk));
                        WidgetSettingActivity.this.refreshColors();
                    }
                }).show();
            }
        });
        // Same as the row above, for the regular widget's text color.
        this.textColor2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ColorTextDialog(WidgetSettingActivity.this.context, new ColorTextDialog.OnColorTextSelectedListener() {
                    @Override
                    public void onColorTextSelected(String color) {
                        WidgetSettingActivity.this.prefs.setWidgetTextColor(color);
                        UiHelper.showToast(WidgetSettingActivity.this.context, WidgetSettingActivity.this.getString(R.string.widgetTextColorOk));
                        WidgetSettingActivity.this.refreshColors();
                    }
                }).show();
            }
        });
    }

    /**
     * Order matters: layout, then bound views, then listeners. The label list and prefs must both
     * exist before refreshColors and applyTheme, which read them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_activity);
        bindViews();
        setClickListeners();

        // Six labels for levels 0 to 5. The selection handlers compare against these exact
        // strings, so changing one here needs the same change there.
        this.transparencyLabels = new ArrayList();
        this.transparencyLabels.add("불투명");
        this.transparencyLabels.add("투명(20%)");
        this.transparencyLabels.add("투명(40%)");
        this.transparencyLabels.add("투명(60%)");
        this.transparencyLabels.add("투명(80%)");
        this.transparencyLabels.add("투명(100%)");

        // prefs stays null until this line, so nothing may read preferences earlier in onCreate.
        this.prefs = new PreferenceStore(this.context);
        refreshColors();
        applyTheme();
    }
}
