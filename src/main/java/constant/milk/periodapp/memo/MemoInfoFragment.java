/*
 * Shows one memo: its date with weekday and its text in a list header, and its photos three per
 * row below. onCreateView reads the memo id from the arguments and loads the memo and its linked
 * photos through CalendarDao. buildRows packs the photos into rows for MemoPhotoAdapter, which
 * starts a BitmapLoader task for each filled slot. Delete removes the memo and its photo links in
 * one transaction, then deletes photo files no remaining record references; edit opens
 * MemoInsertActivity. The shared BitmapLoader is cancelled whenever rows are rebuilt and when the
 * view is destroyed.
 */
package constant.milk.periodapp.memo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import constant.milk.periodapp.R;
import constant.milk.periodapp.dao.CalendarDao;
import constant.milk.periodapp.dao.DatabaseManager;
import constant.milk.periodapp.dao.RecordDeleter;
import constant.milk.periodapp.dialog.PhotoTabActivity;
import constant.milk.periodapp.dialog.YesNoDialog2;
import constant.milk.periodapp.model.Memo;
import constant.milk.periodapp.model.Photo;
import constant.milk.periodapp.model.PhotoPath;
import constant.milk.periodapp.model.YacKind;
import constant.milk.periodapp.pref.UiHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MemoInfoFragment extends Fragment
{
	// key
	private int memoId;
	
	// date
	private int year;
	private int month;
	private int day;
	
	// db
	private DatabaseManager dbHelper;
	private CalendarDao memoDao;
	
	// objects
	private ArrayList<YacKind> photoRecords;
	/**
	 * photoRecords holds one record per photo in DAO order; photoRows regroups them three to a
	 * Photo row for the adapter.
	 */
	private ArrayList<Photo> photoRows;
	private BitmapLoader imageLoader;
	
	// dialogs
	private YesNoDialog2 deleteDialog;
	
	// views
	private TextView dateTextView;
	private TextView memoTextView;
	private TextView deleteTextView;
	private TextView updateTextView;
	private ListView listView;
	private View banwonView;
	private MemoPhotoAdapter rowAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.memo_info_activity, container, false);
		
		// list view
		listView = (ListView)view.findViewById(R.id.memoInfoListView);
		// The header scrolls with the photo rows, so the date and memo views are looked up in the
		// header, while the delete and edit buttons come from the fragment's own layout.
		View header = getLayoutInflater().inflate(R.layout.info_memo_header, null, false);
		listView.addHeaderView(header);
		
		// 기타 view
		banwonView = (View)header.findViewById(R.id.memoInfoBanwonView1);
		dateTextView = (TextView)header.findViewById(R.id.memoInfoDateTextView);
		memoTextView = (TextView)header.findViewById(R.id.memoInfoMemoTextView);
		deleteTextView = (TextView)view.findViewById(R.id.memoInfoDeleteTextView);
		updateTextView = (TextView)view.findViewById(R.id.memoInfoUpdateTextView);
		
		// 이벤트 핸들러 등록
		// 삭제
		deleteTextView.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The dialog is kept in a field so the inner confirm listener can dismiss it.
				deleteDialog = new YesNoDialog2(getActivity(), getString(R.string.notice), getString(R.string.memoDeleteQuestion), new OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						if (deleteMemo(memoId))
						{
							UiHelper.showToast(getActivity(), "삭제에 성공하였습니다.");
							
							// RESULT_OK tells the host activity that the data changed before this
							// screen closes.
							getActivity().setResult(Activity.RESULT_OK);
							deleteDialog.dismiss();
							getActivity().finish();
						}
						else
						{
							UiHelper.showToast(getActivity(), "삭제에 실패하였습니다. 개발자에게 문의해주세요.");
							deleteDialog.dismiss();
						}
					}
				});
				deleteDialog.show();
			}
		});
		
		// 수정
		updateTextView.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(getActivity(), MemoInsertActivity.class);
				// MEMO_FLAG 2 with MEMO_ID opens the insert screen on this existing memo. The
				// activity starts the request, so its onActivityResult gets the result and
				// rebuilds the pages.
				intent.putExtra("MEMO_FLAG", 2);
				intent.putExtra("MEMO_ID", memoId);
				
				getActivity().startActivityForResult(intent, 0);
			}
		});
		
		// databases
		dbHelper = new DatabaseManager(getActivity());
		// The DAO has to exist before loadMemoInfo runs below; that call also needs the header
		// views bound above and the loader created next.
		memoDao = new CalendarDao(dbHelper);
		
		// 이미지 로더
		imageLoader = new BitmapLoader();
		
		// 메모 아이디
		Bundle bundle = getArguments();
		// MEMO_ID comes from MemoPagerAdapter; without an arguments bundle this line throws.
		memoId = bundle.getInt("MEMO_ID");
		
		// 메모 로드
		loadMemoInfo();
		
		// button 설정
		bindInfoButtons(view);
		
		return view;
	}
	
	@Override
	public void onDestroyView() 
	{
		super.onDestroyView();
		
		// Stops decoding for this view's rows so late results do not touch detached views.
		imageLoader.cancelAll();
	}
	
	private void bindInfoButtons(View view)
	{
		UiHelper.applyOutlineBackground(getActivity(), view.findViewById(R.id.memoInfoTeduriView1));
		UiHelper.applyTopBackground(getActivity(), view.findViewById(R.id.memoInfoBanwonView1));
		
		UiHelper.applyPushBackground(getActivity(), view.findViewById(R.id.memoInfoDeleteTextView));
		UiHelper.applyPushBackground(getActivity(), view.findViewById(R.id.memoInfoUpdateTextView));
	}
	
	/**
	 * Returns true only when every database step succeeded and the leftover files were removed.
	 * Photo rows are read before deletePhoto, so their paths are still known when the links are
	 * gone. Example: a memo with a.jpg and b.jpg, where another memo also links b.jpg, queues only
	 * a.jpg.
	 */
	private boolean deleteMemo(int id)
	{
		boolean result = true;
		
		RecordDeleter deleter = null;
		ArrayList<String> unusedFiles = new ArrayList<String>();
		try
		{
			deleter = new RecordDeleter(dbHelper);
			deleter.beginTransaction();
			
			ArrayList<PhotoPath> rows = memoDao.getPhotosByLinkIdDescending(id);
			
			// delete photo
			deleter.deletePhoto(id);
			
			// 사진 삭제
			for (PhotoPath row : rows)
			{
				// A file is queued when getPhotosByPath finds no remaining row for its path after
				// this memo's links were deleted.
				if (memoDao.getPhotosByPath(row.getUriPath()).size() < 1)
				{
					// Paths are resolved in the app's private files directory, the same place
					// deleteFile removes from.
					File path = new File(getActivity().getFilesDir(), row.getUriPath());
					// The file goes only after the commit, so a rollback keeps it.
					if (path.exists()) unusedFiles.add(row.getUriPath());
				}
			}
			
			// delete memo
			deleter.deleteMemo(id);
			
			// commit
			deleter.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
			// Any failure leaves setTransactionSuccessful uncalled, so endTransaction rolls back
			// every delete.
			result = false;
		}
		finally
		{
			try
			{
				deleter.endTransaction();
				// Files are removed only after endTransaction has committed the successful
				// transaction.
				if (result) for (String name : unusedFiles) getActivity().deleteFile(name);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				
				// A failure while ending the transaction or deleting files reports false even if
				// the database steps succeeded.
				return false;
			}
		}
		
		return result;
	}
	
	/**
	 * Packs photoRecords into rows of three, filling slots 1, 2 and 3 through path1, path2 and
	 * path3. For example, 7 photos become rows of 3, 3 and 1. A slot's flag (choice1, choice2 or
	 * choice3) is set to 1 when that record's choice is above -1. If no record has one, the first
	 * row's choice1 is set so slot 1 is marked.
	 */
	private void buildRows()
	{
		Photo row = new Photo();
		
		int count = 0;
		boolean hasChoice = false;
		
		photoRows = new ArrayList<Photo>();
		
		for (int i = 0; i < photoRecords.size(); i++)
		{
			// count is the slot just filled in the current row: at 0 (first photo) or 3 (row full)
			// a new row starts at slot 1; otherwise it moves to the next slot.
			if (count == 0)
			{
				row = new Photo();
				count = 1;
			}
			else if (count == 3)
			{
				row = new Photo();
				count = 1;
			}
			else count++;
			
			if (count == 1)
			{
				row.setPath1(photoRecords.get(i).getUriPath());
				if (photoRecords.get(i).getChoice() > -1)
				{
					row.setChoice1(1);
					
					hasChoice = true;
				}
			}
			else if (count == 2)
			{
				row.setPath2(photoRecords.get(i).getUriPath());
				if (photoRecords.get(i).getChoice() > -1)
				{
					row.setChoice2(1);
					
					hasChoice = true;
				}
			}
			else if (count == 3)
			{
				row.setPath3(photoRecords.get(i).getUriPath());
				if (photoRecords.get(i).getChoice() > -1)
				{
					row.setChoice3(1);
					
					hasChoice = true;
				}
			}
			
			// A row is added as soon as its third slot is filled.
			if (count == 3) photoRows.add(row);
		}
		
		if (photoRecords.size() > 0)
		{
			// A partly filled last row is added here; when the total is a multiple of three, count
			// ends at 3 and that row is already in the list.
			if (count != 3) photoRows.add(row);
		}
		
		if (!hasChoice)
		{
			if (photoRows.size() > 0)
			{
				row = photoRows.get(0);
				row.setChoice1(1);
			}
		}
		
		// Tasks bound to the old adapter's views are stopped before the new adapter rebinds the
		// list's views.
		imageLoader.cancelAll();
		
		rowAdapter = new MemoPhotoAdapter(getActivity(), R.layout.item_insert_image, photoRows);
		listView.setAdapter(rowAdapter);
	}
	
	/**
	 * Fills the header from the memo, then builds the photo rows. Month is kept zero-based as
	 * Calendar uses it, which is why the date text adds 1.
	 */
	private void loadMemoInfo()
	{
		photoRecords = new ArrayList<YacKind>();
		
		String memo = "";
		
		// The result is used without a null check, so memoId must name an existing memo.
		Memo record = memoDao.getMemo(memoId);
		{
			year = record.getYear();
			month = record.getMonth();
			day = record.getDay();
			
			Calendar c = Calendar.getInstance();
			// This Calendar is used only to find the weekday shown in the header.
			c.set(year, month, day);
			
			dateTextView.setText(UiHelper.formatDottedDate(year, month + 1, day) + " " + UiHelper.weekdayName(c.get(Calendar.DAY_OF_WEEK)));
			
			memo = record.getMemo();
			memoTextView.setText(memo);
		}
		
		// Photos are linked by the memo id, the same value MemoTabActivity matches against
		// MEMO_ID.
		photoRecords = memoDao.getPhotoRecordsByLinkId(record.getId());
		
		buildRows();
	}
	
	// private class
	private class MemoPhotoAdapter extends ArrayAdapter<Photo>
	{
		public MemoPhotoAdapter(Context context, int resource, List<Photo> items) 
		{
			super(context, resource, items);
		}

		/**
		 * A reused InsertImageLayout keeps the previous row's state, so every slot's visibility,
		 * tag, loader and listener is set again here.
		 */
		@Override
		public View getView(int pos, View conv, ViewGroup parent) 
		{
			InsertImageLayout row;
			if (conv == null) row = new InsertImageLayout(getActivity());
			else row = (InsertImageLayout)conv;
			
			row.setPadding(UiHelper.dpToPx(getActivity(), 10.0F), 0, UiHelper.dpToPx(getActivity(), 10.0F), 0);
			
			final Photo record = getItem(pos);
			
			View listFV1 = row.getFv1();
			ImageView listIV1 = row.getIv1();
			ImageView listNoIV1 = row.getNoIv1();
			ProgressBar listPB1 = row.getPb1();
			
			View listFV2 = row.getFv2();
			ImageView listIV2 = row.getIv2();
			ImageView listNoIV2 = row.getNoIv2();
			ProgressBar listPB2 = row.getPb2();
			
			View listFV3 = row.getFv3();
			ImageView listIV3 = row.getIv3();
			ImageView listNoIV3 = row.getNoIv3();
			ProgressBar listPB3 = row.getPb3();
			
			// Only the first slot whose choice is above -1 gets the border, checked in the order
			// 1, 2, 3.
			if (record.getChoice1() > -1)
			{
				UiHelper.applyPhotoBorder(getActivity(), listIV1);
				UiHelper.applyPhotoBorder(getActivity(), listNoIV1);
			}
			else if (record.getChoice2() > -1)
			{
				UiHelper.applyPhotoBorder(getActivity(), listIV2);
				UiHelper.applyPhotoBorder(getActivity(), listNoIV2);
			}
			else if (record.getChoice3() > -1)
			{
				UiHelper.applyPhotoBorder(getActivity(), listIV3);
				UiHelper.applyPhotoBorder(getActivity(), listNoIV3);
			}
			
			// The sample size passed to the decoder grows with the memo's photo count: 1 photo
			// gives 1, 2 photos give 3, three or more give 5.
			int size = 1;
			
			if (photoRecords.size() == 1) size = 1;
			else if (photoRecords.size() == 2) size = 3;
			else if (photoRecords.size() > 2) size = 5;
			
			// An empty path marks an unused slot.
			if (!record.getPath1().equals(""))
			{
				listFV1.setVisibility(View.VISIBLE);
				// Tag 1 lets onPostExecute show the result; tag 0 makes a finishing task hide the
				// slot.
				listIV1.setTag(1);
				imageLoader.load(getActivity(), record.getPath1(), listIV1, listPB1, listNoIV1, true, size);
			}
			else 
			{
				listIV1.setTag(0);
				
				// In the first row, empty slots are GONE and take no space. In later rows they
				// stay INVISIBLE and keep their space, so the filled slots stay in their columns.
				if (pos < 1)
				{
					listFV1.setVisibility(View.GONE);
					listIV1.setVisibility(View.GONE);
					listNoIV1.setVisibility(View.GONE);
					listPB1.setVisibility(View.GONE);
				}
				else
				{
					listFV1.setVisibility(View.INVISIBLE);
					listIV1.setVisibility(View.INVISIBLE);
					listNoIV1.setVisibility(View.INVISIBLE);
					listPB1.setVisibility(View.INVISIBLE);
				}
			}
			
			if (!record.getPath2().equals(""))
			{
				listFV2.setVisibility(View.VISIBLE);
				listIV2.setTag(1);
				imageLoader.load(getActivity(), record.getPath2(), listIV2, listPB2, listNoIV2, true, size);
			}
			else
			{
				if (pos < 1)
				{
					listIV2.setTag(0);
					listFV2.setVisibility(View.GONE);
					listIV2.setVisibility(View.GONE);
					listNoIV2.setVisibility(View.GONE);
					listPB2.setVisibility(View.GONE);
				}
				else
				{
					listIV2.setTag(0);
					listFV2.setVisibility(View.INVISIBLE);
					listIV2.setVisibility(View.INVISIBLE);
					listNoIV2.setVisibility(View.INVISIBLE);
					listPB2.setVisibility(View.INVISIBLE);
				}
			}
			
			if (!record.getPath3().equals(""))
			{
				listFV3.setVisibility(View.VISIBLE);
				listIV3.setTag(1);
				imageLoader.load(getActivity(), record.getPath3(), listIV3, listPB3, listNoIV3, true, size);
			}
			else
			{
				if (pos < 1)
				{
					listIV3.setTag(0);
					listFV3.setVisibility(View.GONE);
					listIV3.setVisibility(View.GONE);
					listNoIV3.setVisibility(View.GONE);
					listPB3.setVisibility(View.GONE);
				}
				else
				{
					listIV3.setTag(0);
					listFV3.setVisibility(View.INVISIBLE);
					listIV3.setVisibility(View.INVISIBLE);
					listNoIV3.setVisibility(View.INVISIBLE);
					listPB3.setVisibility(View.INVISIBLE);
				}
			}
			
			// 이벤트 핸들러
			// 1
			listFV1.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// Each slot opens PhotoTabActivity for this memo with its own path
					// preselected; the listener captures this bind's record, so it is replaced on
					// every rebind.
					Intent intent = new Intent(getActivity(), PhotoTabActivity.class);
					intent.putExtra("ID", memoId);
					intent.putExtra("SELECT_PHOTO", record.getPath1());
					
					getActivity().startActivityForResult(intent, 0);
					getActivity().overridePendingTransition(0, 0);
				}
			});
			
			// 2
			listFV2.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Intent intent = new Intent(getActivity(), PhotoTabActivity.class);
					intent.putExtra("ID", memoId);
					intent.putExtra("SELECT_PHOTO", record.getPath2());
					
					getActivity().startActivityForResult(intent, 0);
					getActivity().overridePendingTransition(0, 0);
				}
			});
			
			// 3
			listFV3.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Intent intent = new Intent(getActivity(), PhotoTabActivity.class);
					intent.putExtra("ID", memoId);
					intent.putExtra("SELECT_PHOTO", record.getPath3());
					
					getActivity().startActivityForResult(intent, 0);
					getActivity().overridePendingTransition(0, 0);
				}
			});
			
			return row;
		}
	}
}
