/*
 * Pages through the photos linked to the record whose id arrives as the "ID" intent extra, and
 * lets the user mark the shown photo as the chosen one. onCreate binds views and listeners first,
 * then loads the photos through CalendarDao and attaches a fragment pager adapter, then jumps to
 * the photo named by "SELECT_PHOTO". Previous and next wrap around the list, and currentIndex
 * mirrors the pager page through onPageSelected. Choosing updates the PHOTO table in one
 * transaction, setting choice -1 on every row with that linkid and then 1 on the row of the shown
 * photo, before the activity closes.
 */
package constant.milk.periodapp.dialog;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import constant.milk.periodapp.R;
import constant.milk.periodapp.dao.CalendarDao;
import constant.milk.periodapp.dao.DatabaseManager;
import constant.milk.periodapp.model.YacKind;
import constant.milk.periodapp.pref.UiHelper;

import java.util.ArrayList;

public class PhotoTabActivity extends AppCompatActivity {

    private TextView selectButton;
    private TextView cancelButton;
    private View previousView;
    private TextView numberText;
    private View nextView;
    private ViewPager viewPager;
    private ArrayList<YacKind> photos;
    private PhotoPagerAdapter pagerAdapter;
    private DatabaseManager databaseHelper;
    private CalendarDao repository;
    /**
     * Kept equal to the pager page by onPageSelected; the step buttons read and advance it.
     */
    private int currentIndex;
    /**
     * -1 when the intent has no "ID" extra.
     */
    private int linkId;

    private void onInitComplete() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Passing 0 for both animations closes the screen with no exit transition; the cancel
        // button does the same.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_photo);
        this.selectButton = (TextView) findViewById(R.id.PhotoTabPhotoSelectButton);
        this.cancelButton = (TextView) findViewById(R.id.PhotoTabPhotoButton1);
        this.previousView = (View) findViewById(R.id.PhotoTabPhotoPreView);
        this.numberText = (TextView) findViewById(R.id.PhotoTabPhotoNumberTextView);
        this.nextView = (View) findViewById(R.id.PhotoTabPhotoNextView);
        this.viewPager = (ViewPager) findViewById(R.id.PhotoTabViewPager);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoTabActivity.this.finish();
                PhotoTabActivity.this.overridePendingTransition(0, 0);
            }
        });
        this.previousView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps backwards: with 4 photos and index 0 the index becomes 4 and then 3, the
                // last page.
                if (PhotoTabActivity.this.currentIndex <= 0) {
                    PhotoTabActivity.this.currentIndex = PhotoTabActivity.this.photos.size();
                }
                PhotoTabActivity.this.currentIndex = PhotoTabActivity.this.currentIndex - 1;
                PhotoTabActivity.this.viewPager.setCurrentItem(PhotoTabActivity.this.currentIndex);
            }
        });
        this.nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps forwards: with 4 photos and index 3 the index becomes 0; otherwise it
                // advances by one.
                if (PhotoTabActivity.this.currentIndex >= PhotoTabActivity.this.photos.size() - 1) {
                    PhotoTabActivity.this.currentIndex = 0;
                } else {
                    PhotoTabActivity.this.currentIndex = PhotoTabActivity.this.currentIndex + 1;
                }
                PhotoTabActivity.this.viewPager.setCurrentItem(PhotoTabActivity.this.currentIndex);
            }
        });
        this.selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean finished = true;
                try {
                    // Both updates run in one transaction so the clear-all and the set-one change
                    // together.
                    PhotoTabActivity.this.databaseHelper.beginTransaction();
                    ContentValues values = new ContentValues();
                    String[] linkIdParams = new String[]{"" + PhotoTabActivity.this.linkId};
                    // First resets choice to -1 on all photos of this link, so at most one row
                    // holds 1 after the second update.
                    values.put("choice", Integer.valueOf(-1));
                    PhotoTabActivity.this.databaseHelper.update("PHOTO", values, "linkid = ?", linkIdParams);
                    // Uses the pager's current page rather than currentIndex to pick the photo id.
                    String[] photoIdParams = new String[]{"" + PhotoTabActivity.this.photos.get(PhotoTabActivity.this.viewPager.getCurrentItem()).getId()};
                    values.clear();
                    values.put("choice", Integer.valueOf(1));
                    PhotoTabActivity.this.databaseHelper.update("PHOTO", values, "id = ?", photoIdParams);
                    PhotoTabActivity.this.databaseHelper.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                    finished = false;
                } finally {
                    // endTransaction sits in finally so the transaction is closed on every path;
                    // without setTransactionSuccessful, reached only when both updates complete,
                    // the changes are not committed.
                    PhotoTabActivity.this.databaseHelper.endTransaction();
                }
                // One toast is shown when the updates completed and a different one when an
                // exception was caught.
                if (finished) {
                    UiHelper.showToast(PhotoTabActivity.this, "대표사진 선택에 성공하였습니다.");
                    // On failure the result stays unset, and the screen still closes.
                    PhotoTabActivity.this.setResult(RESULT_OK);
                } else {
                    UiHelper.showToast(PhotoTabActivity.this, "대표사진 선택에 실패하였습니다.");
                }
                PhotoTabActivity.this.finish();
                PhotoTabActivity.this.overridePendingTransition(0, 0);
            }
        });
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                PhotoTabActivity.this.currentIndex = position;
                // Counter shows the total first, then the 1-based page: 4 photos on the third page
                // gives "4 - 3".
                PhotoTabActivity.this.numberText.setText(PhotoTabActivity.this.photos.size() + " - " + (position + 1));
            }
        });
        // Listeners above only read these fields when fired, so assigning them after registration
        // works.
        this.databaseHelper = new DatabaseManager(this);
        this.repository = new CalendarDao(this.databaseHelper);
        this.linkId = getIntent().getIntExtra("ID", -1);
        // The step buttons and the counter read this list's size, so it must be loaded before any
        // of them can be used.
        this.photos = this.repository.getPhotoRecordsByLinkId(this.linkId);
        // With one photo or none, the select button, the stepping views and the counter are hidden.
        if (this.photos.size() > 1) {
            this.selectButton.setVisibility(View.VISIBLE);
            this.previousView.setVisibility(View.VISIBLE);
            this.numberText.setVisibility(View.VISIBLE);
            this.nextView.setVisibility(View.VISIBLE);
        } else {
            this.selectButton.setVisibility(View.GONE);
            this.previousView.setVisibility(View.GONE);
            this.numberText.setVisibility(View.GONE);
            this.nextView.setVisibility(View.GONE);
        }
        this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        // The adapter's count reads photos, which is already loaded at this point.
        this.viewPager.setAdapter(this.pagerAdapter);
        String photoName = getIntent().getStringExtra("SELECT_PHOTO");
        int currentIndex = 0;
        // With no name given, the pager stays on page 0.
        if (!(photoName == null || photoName.equals(""))) {
            for (int i = 0; i < this.photos.size(); i++) {
                // Matches the stored path exactly; if no photo matches, index 0 is kept.
                if (this.photos.get(i).getUriPath().equals(photoName)) {
                    currentIndex = i;
                    break;
                }
            }
            // Moving to a different page fires onPageSelected, which updates the field
            // currentIndex; for page 0 the field already holds 0.
            this.viewPager.setCurrentItem(currentIndex);
        }
        // The local index is used here, so the counter is right even when onPageSelected did not
        // fire.
        this.numberText.setText(this.photos.size() + " - " + (currentIndex + 1));
        onInitComplete();
    }

    /**
     * Builds one PhotoFragment per photo, passing its path under "PATH".
     */
    private class PhotoPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            // With this behavior only the page on screen is moved to the resumed state; neighbours
            // stay started.
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return PhotoTabActivity.this.photos.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page whenever the data set is
            // reported changed.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            YacKind photo = PhotoTabActivity.this.photos.get(position);
            Fragment photoFragment = new PhotoFragment();
            Bundle bundle = new Bundle(1);
            bundle.putString("PATH", photo.getUriPath());
            photoFragment.setArguments(bundle);
            return photoFragment;
        }
    }
}
