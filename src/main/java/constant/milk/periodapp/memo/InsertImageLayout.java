/*
 * Inflates the three-slot photo row layout into itself and keeps the four views of each slot, so
 * the list adapter can rebind a reused row without looking the views up again. Each getter returns
 * one view of slot 1, 2 or 3.
 */
package constant.milk.periodapp.memo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import constant.milk.periodapp.R;

/**
 * In each slot n, fvn is the frame that takes the click and whose visibility the adapter toggles,
 * ivn shows the decoded photo, noIvn shows when decoding fails, and pbn is visible while the task
 * runs.
 */
public class InsertImageLayout extends LinearLayout
{
	// views
	private View fv1;
	private ImageView iv1;
	private ImageView noIv1;
	private ProgressBar pb1;
	
	private View fv2;
	private ImageView iv2;
	private ImageView noIv2;
	private ProgressBar pb2;
	
	private View fv3;
	private ImageView iv3;
	private ImageView noIv3;
	private ProgressBar pb3;
	
	public InsertImageLayout(Context c) 
	{
		super(c);
		
		LayoutInflater inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this row (true) makes the inflated views its children, which is why the
		// findViewById calls below find them.
		inflater.inflate(R.layout.item_insert_image, this, true);
		
		this.fv1 = (View)findViewById(R.id.itemInsertFrameLayout1);
		this.iv1 = (ImageView)findViewById(R.id.itemInsertImageView1);
		this.noIv1 = (ImageView)findViewById(R.id.itemInsertNoImageView1);
		this.pb1 = (ProgressBar)findViewById(R.id.itemInsertProgressBar1);
		
		this.fv2 = (View)findViewById(R.id.itemInsertFrameLayout2);
		this.iv2 = (ImageView)findViewById(R.id.itemInsertImageView2);
		this.noIv2 = (ImageView)findViewById(R.id.itemInsertNoImageView2);
		this.pb2 = (ProgressBar)findViewById(R.id.itemInsertProgressBar2);
		
		this.fv3 = (View)findViewById(R.id.itemInsertFrameLayout3);
		this.iv3 = (ImageView)findViewById(R.id.itemInsertImageView3);
		this.noIv3 = (ImageView)findViewById(R.id.itemInsertNoImageView3);
		this.pb3 = (ProgressBar)findViewById(R.id.itemInsertProgressBar3);
	}
	
	public View getFv1() 
	{
		return fv1;
	}

	public View getFv2() 
	{
		return fv2;
	}

	public View getFv3() 
	{
		return fv3;
	}

	public ImageView getIv1() 
	{
		return iv1;
	}

	public ImageView getIv2() 
	{
		return iv2;
	}

	public ImageView getIv3() 
	{
		return iv3;
	}

	public ImageView getNoIv1() 
	{
		return noIv1;
	}

	public ImageView getNoIv2() 
	{
		return noIv2;
	}

	public ImageView getNoIv3() 
	{
		return noIv3;
	}

	public ProgressBar getPb1() 
	{
		return pb1;
	}

	public ProgressBar getPb2() 
	{
		return pb2;
	}

	public ProgressBar getPb3() 
	{
		return pb3;
	}
}
