/*
 * Shows a popup anchored at the bottom of the screen that offers a list of text choices, with an
 * optional title above the list and a cancel button below it. The constructor builds the whole
 * view tree in code and hands it to the PopupWindow as its content. It sizes margins and padding
 * from the screen density. The inner adapter reads rows straight from the list the constructor
 * received, without copying it. Tapping a row reports the row's index through the SubmitListener
 * and then dismisses the popup, while cancel only dismisses.
 */
package com.zalrotra.bluebean.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.utils.DensityUtils;

import java.util.List;

public class BottomListPopup extends PopupWindow
{
	private Context context;
	private GridView listView;
	private Button cancelButton;
	private TextView titleView;
	private LinearLayout container;
	private List<String> items;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private float density;
/**
 * A null or empty title leaves out the header. The callback must be non-null, because every row
 * tap calls it without a check.
 */
public BottomListPopup(Context context,String title,String cancel,List<String> bodyList,final SubmitListener callback)
{
		super(context);
		this.context = context;
		items = bodyList;
		// The pixel sizes below are dp values times density. With density 2.0, the 15 dp padding
		// becomes 30 px and the 4 dp bottom padding becomes 8 px. The int cast truncates, so 1 dp
		// at density 1.5 gives 1 px.
		DisplayMetrics dm =context. getResources().getDisplayMetrics();
		density = context.getResources().getDisplayMetrics().density;
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		container.setPadding((int)(15*density), (int)(15*density), (int)(15*density), (int)(4*density));
		container.setGravity(Gravity.CENTER_HORIZONTAL);
		
		// The title view is only created for a non-empty title, so the later addView repeats the
		// same test to avoid adding a null view.
		if(title!=null &&!title.equals("")){
		titleView = new TextView(context);
		LinearLayout.LayoutParams leparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		leparams.setMargins((int)(1*density), (int)(1*density), (int)(1*density), (int)(1*density));
		titleView.setLayoutParams(leparams);
		titleView.setGravity(Gravity.CENTER);
		// A plain float passed to setTextSize is read as sp.
		titleView.setTextSize(10);
		titleView.setTextColor(Color.WHITE);
		titleView.setText(title);
		titleView.setBackgroundResource(R.drawable.black_big_top);
        titleView.setPadding((int)(15*density), (int)(15*density), (int)(15*density), (int)(15*density));
		}
		listView = new GridView(context);
		LinearLayout.LayoutParams leparams1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		listView.setLayoutParams(leparams1);
		// A single-column GridView lays rows out like a vertical list. The ColorDrawable(0)
		// selector is transparent, so rows show no pressed highlight.
		listView.setNumColumns(1);
		listView.setSelector(new ColorDrawable(0));
		OptionAdapter adapter = new OptionAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id)
			{
				// The position passed here is the row index in items, the same value the adapter
				// returns as the item id.
				callback.submit(position);
				dismiss();
			}
		});

		cancelButton = new Button(context);
		LinearLayout.LayoutParams leparams2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		leparams2.setMargins((int)(1*density), (int)(8*density), (int)(1*density), (int)(1*density));
		cancelButton.setLayoutParams(leparams2);
		// The minimum width is 100 dp converted to pixels by DensityUtils.
		cancelButton.setMinWidth(DensityUtils.dip2px(context,100));
		cancelButton.setBackgroundResource(R.drawable.black_top_bottom);
		cancelButton.setText(cancel);
		cancelButton.setTextColor(Color.RED);
		cancelButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				dismiss();
			}

		});

		if(title!=null&&!title.equals("")){
		container.addView(titleView);
		}
		container.addView(listView);
		container.addView(cancelButton);


		this.setContentView(container);
		setBackgroundDrawable(context.getResources().getDrawable(R.drawable.black_tra_bg));
		this.setAnimationStyle(R.style.AnimBottom);
		// The popup spans the full width and is only as tall as the title, rows and cancel button
		// need.
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// The popup is focusable and marked as needing the input method, with adjust-resize as the
		// soft input mode.
		this.setFocusable(true);
		this.setInputMethodMode(INPUT_METHOD_NEEDED);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

/**
 * The adapter is an inner class, so it reads the enclosing popup's items, context and density.
 */
class OptionAdapter extends BaseAdapter{

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Each call builds a new row, and convertView is not reused.
		LinearLayout button_layout = new LinearLayout(context);
		button_layout.setGravity(Gravity.CENTER);
		
		AbsListView.LayoutParams lp=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);		
		button_layout.setLayoutParams(lp);
		
		Button button = new Button(context);
		LinearLayout.LayoutParams leparams1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		leparams1.setMargins((int)(1*density), (int)(1*density), (int)(1*density), (int)(1*density));
		button.setLayoutParams(leparams1);
		button.setGravity(Gravity.CENTER);
		// The button neither takes focus nor handles clicks, so touches fall through to the
		// GridView's item click listener; a clickable button would consume them.
		button.setFocusable(false);
		button.setClickable(false);
		// Only the last row gets the bottom-rounded background. With 3 items, position 2 uses
		// black_bottom and positions 0 and 1 use black_no.
		if(position==getCount()-1){
			button.setBackgroundResource(R.drawable.black_bottom);
		}else{
		button.setBackgroundResource(R.drawable.black_no);
		}
		button.setText(items.get(position));
		button.setTextColor(Color.WHITE);
		button_layout.addView(button);
		return button_layout;
	}
	
	}
}
