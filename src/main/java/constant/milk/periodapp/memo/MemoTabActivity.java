/*
 * Lists the memos matching a keyword as swipeable pages, each a MemoInfoFragment built from one
 * memo's id. loadMemos reads the MEMO_ID and STR extras, queries CalendarDao, sets up the pager
 * and moves to the requested memo. It relies on bindViews having already set the title and pager
 * views. When a child screen returns RESULT_OK, the pages are rebuilt and the same result code is
 * passed back to this activity's caller.
 */
package constant.milk.periodapp.memo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import constant.milk.periodapp.BaseActivity;
import constant.milk.periodapp.R;
import constant.milk.periodapp.dao.CalendarDao;
import constant.milk.periodapp.model.Memo;
import constant.milk.periodapp.pref.PreferenceStore;

import java.util.ArrayList;

/**
 * Shows one page per memo matching the keyword and opens on the page whose memo getId() equals the
 * "MEMO_ID" extra.
 */
public class MemoTabActivity extends BaseActivity
{
	private MemoPagerAdapter pagerAdapter;
	
	private CalendarDao memoDao;

	private ArrayList<Memo> memoRecords;
	private String keyword;
	
	// views
	private TextView backTextView;
	private TextView titleTextView;
	private ViewPager viewPager;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == Activity.RESULT_OK)
		{
			// Because getItemPosition returns POSITION_NONE, this makes the pager drop and
			// recreate its pages, and the new fragments reload their memo. memoRecords itself is
			// not queried again.
			pagerAdapter.notifyDataSetChanged();
			
			setResult(resultCode);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.memo_tab_activity);
		
		bindViews();
		
		setListeners();
		
		loadMemos();
		
		applyTitleColor();
	}
	
	protected void loadMemos()
	{
		memoDao = new CalendarDao(dbHelper);
		
		Intent intent = getIntent();
		int memoId = intent.getIntExtra("MEMO_ID", -1);
		
		// STR is required: keyword is dereferenced on the next line.
		keyword = intent.getStringExtra("STR");
		// an empty keyword lists every memo; only the title shows "전체"
		String title = keyword.equals("") ? "전체" : keyword;
		titleTextView.setText(title);
		
		memoRecords = memoDao.searchMemos(keyword);
		
		pagerAdapter = new MemoPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		
		// If MEMO_ID is absent (-1) or matches no memo, the pager stays on the first page.
		int index = 0;
		
		if (memoId != -1)
		{
			for (int i = 0; i < memoRecords.size(); i++)
			{
				if (memoRecords.get(i).getId() == memoId)
				{
					index = i;
					break;
				}
			}
		}
		
		viewPager.setCurrentItem(index);
	}
	
	protected void bindViews()
	{
		backTextView = (TextView)findViewById(R.id.memoTabBackTextView);
		titleTextView = (TextView)findViewById(R.id.memoTabTitleTextView);
		viewPager = (ViewPager)findViewById(R.id.memoTabViewPager);
	}
	
	protected void setListeners()
	{
		backTextView.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
	
	private void applyTitleColor()
	{
		PreferenceStore pref = new PreferenceStore(context);
		// getColorTop must return a string that Color.parseColor accepts, or this throws.
		findViewById(R.id.memoTabTitleView).setBackgroundColor(Color.parseColor(pref.getColorTop()));
	}
	
	// private class
	private class MemoPagerAdapter extends FragmentStatePagerAdapter
	{
		public MemoPagerAdapter(FragmentManager fm) 
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position) 
		{
			// A page gets only its memo id; the fragment loads everything else itself.
			Memo memo = memoRecords.get(position);
			
			MemoInfoFragment fragment = new MemoInfoFragment();
			
			Bundle bundle = new Bundle(1);
			bundle.putInt("MEMO_ID", memo.getId());
			fragment.setArguments(bundle);
			
			return fragment;
		}

		@Override
		public int getCount() 
		{
			return memoRecords.size();
		}
		
		@Override
		public int getItemPosition(Object object) 
		{
			return POSITION_NONE;
		}
	}
}
