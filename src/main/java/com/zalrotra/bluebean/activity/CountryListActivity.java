/*
 * Shows a country picker built from the bundled asset country.json, sorted by PinyinUtils and
 * grouped under '#' and A to Z with a pinned section header and a letter sidebar. initFragments
 * loads the list and counts entries per letter into a SectionCountIndexer, and afterInit needs
 * those results to build the adapter. Tapping a letter jumps to the first row of its section;
 * tapping a country stores it in AppGlobals and returns it to the caller with result code 10001.
 */
package com.zalrotra.bluebean.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.baseactivity.TopBackBaseActivity;
import com.zalrotra.bluebean.adapter.CountryListAdapter;
import com.zalrotra.bluebean.adapter.SectionCountIndexer;
import com.zalrotra.bluebean.config.AppContext;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.entity.CountryBean;
import com.zalrotra.bluebean.entity.CountryList;
import com.zalrotra.bluebean.utils.EmailValidator;
import com.zalrotra.bluebean.utils.JsonUtils;
import com.zalrotra.bluebean.utils.PinyinUtils;
import com.zalrotra.bluebean.widget.BladeView;
import com.zalrotra.bluebean.widget.PinnedHeaderListView;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

/**
 * 国家列表
 */
public class CountryListActivity extends TopBackBaseActivity implements View.OnClickListener{
    private PinnedHeaderListView listView = null; 
    private List<CountryBean> countries=null;
    private CountryList countryList=null;
    private CountryListAdapter adapter=null;
    private SectionCountIndexer indexAdapter;  
    /**
     * 27 section titles: the '#' resource string, then A to Z, in the same order as the lookup
     * string used for indexOf.
     */
    private String[] letters ={ AppContext.resources.getString(R.string.sharp) ,"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",  
    		"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };  
    /**
     * letterCounts[i] holds how many countries fall under letters[i]; the sorted list must keep
     * each section contiguous for the indexer's positions to match.
     */
    private int[] letterCounts; 
    private BladeView letterView ;
    
    @Override
    protected void bindTopBar() {
    }

    @Override
    protected void initBodyViews() {
        listView = (PinnedHeaderListView) findViewById(R.id.mListView);
        letterView = (BladeView)findViewById(R.id.mLetterListView);
        letterView.putDef(getString(R.string.sharp));
    }

    @Override
    protected void bindListeners() {
      letterView.setOnItemClickListener(new BladeView.OnItemClickListener() {  
            @Override  
            public void onItemClick(String s) {  
                if (s != null) {  
                   // Maps the tapped letter to its section index, with '#' at 0 and 'A' at 1.
                   int section = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(s); 
                   int position = indexAdapter.getPositionForSection(section);  
                    // -1 means no row for that section, so the list is left where it is.
                    if (position != -1) {  
                        listView.setSelection(position);  
                    }  
                }  
            }  
        });  
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int arg2, long arg3) {
                 // The row position indexes countries directly, so adapter rows must line up
                 // one-to-one with this list.
                 AppGlobals.setCURRENT_COUNTRYBEAN(countries.get(arg2));
                Intent intent = new Intent(CountryListActivity.this, EditCardActivityNew.class);  
                // The CountryBean goes back as a Serializable extra under "country_code", next to
                // the copy stored in AppGlobals.
                intent.putExtra("country_code", (Serializable) countries.get(arg2));
                setResult(10001, intent);
                finish();  
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                
            }
        });
        backImage.setOnClickListener(this);
        
    }

    @Override
    protected void initFragments() {
        try {
           String countryJson = EmailValidator.inputStream2String(getResources().getAssets().open("country.json")) ;
           countryList=JsonUtils.getBean(countryJson, CountryList.class);
           countries=PinyinUtils.sortForCountryList(countryList);
        } catch (IOException e) {
           e.printStackTrace();
        }
        letterCounts = new int[letters.length];  
        //通过排序后的国家数组填充每个字母对应在此数组中元素的数量 
        for (CountryBean mCountryBean : countries) {  
            String firstCharacter = mCountryBean.getPyf();  
            // getPyf must be exactly one of "#" or A to Z; any other value gives -1 here and the
            // next line throws ArrayIndexOutOfBoundsException.
            int index = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(firstCharacter);    
            // Example: two '#' entries and three under A give letterCounts starting 2, 3.
            letterCounts[index]++;  
        } 
       indexAdapter = new SectionCountIndexer(letters, letterCounts); 
    }

    @Override
    protected void afterInit() {
        titleText.setText(R.string.region_list);
		 // Uses countries and indexAdapter filled in initFragments.
		 adapter = new CountryListAdapter(countries, indexAdapter, this);  
        listView.setAdapter(adapter);  
        listView.setOnScrollListener(adapter); 
        listView.setPinnedHeaderView(LayoutInflater.from(getApplicationContext()).inflate( R.layout.item_list_group_item, listView, false)); 
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Only the back arrow is handled; it closes with the push-left animation used by the item
        // click.
        case R.id.back_top_imageView1:
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            break;
        }
    }

   @Override
   protected void initData() {
       // Must run before initBodyViews, whose findViewById calls need this layout.
       setContentView(R.layout.activity_countrylist);
   }

}
