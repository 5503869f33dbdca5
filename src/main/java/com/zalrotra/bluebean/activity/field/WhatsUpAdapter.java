/*
 * Base list adapter whose subclasses render a mutable list of WhatsUpProxy items. The list*
 * methods only change that list and do not refresh the view, so callers call notifyDataSetChanged
 * afterwards. The notifyDataSetChanged override also passes getCount() to an optional
 * DataCountListener after each refresh.
 */
package com.zalrotra.bluebean.activity.field;

import android.view.View;
import android.widget.BaseAdapter;

import com.zalrotra.bluebean.entity.WhatsUpProxy;

import java.util.ArrayList;
import java.util.List;

public abstract class WhatsUpAdapter extends BaseAdapter {

    protected List<WhatsUpProxy> whatsupDatas = new ArrayList<WhatsUpProxy>();
    public View firstTitleView;
    public View secondTitleView;

    private DataCountListener notifyListener;

    public List<WhatsUpProxy> getmWhatsupDatas() {
        return whatsupDatas;
    }

    /**
     * Keeps the caller's list object itself, so later list* edits change that list and the
     * caller's own edits show up here.
     */
    public void setmWhatsupDatas(List<WhatsUpProxy> mWhatsupDatas) {
        this.whatsupDatas = mWhatsupDatas;
    }

    public void setFirstTitleView(View firstTitleView) {
        this.firstTitleView = firstTitleView;
    }

    public void listAdd(WhatsUpProxy w){
        whatsupDatas.add(w);
    }

    public void listAdd(int position , WhatsUpProxy w){
        whatsupDatas.add(position , w);
    }

    /**
     * List.remove(Object) drops only the first element that is equal to w. Any duplicates stay.
     */
    public void listRemove(WhatsUpProxy w){
        whatsupDatas.remove(w);
    }
    public void listRemoveAll(List<WhatsUpProxy> w){
        whatsupDatas.removeAll(w);
    }
    public void listClear(){
        whatsupDatas.clear();
    }

    public void listAdd(List<WhatsUpProxy> list){
        whatsupDatas.addAll(list);
    }

    public void listAdd(int pos , List<WhatsUpProxy> list){
        whatsupDatas.addAll(pos,list);
    }

    public void listSet(int pos,WhatsUpProxy proxy){
        whatsupDatas.set(pos,proxy);
    }

    public void setNotifyListener(DataCountListener notifyListener) {
        this.notifyListener = notifyListener;
    }

    /**
     * getCount is supplied by the subclass, so the listener gets the count the refresh just used.
     * With no listener set, only the normal refresh happens.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if(notifyListener != null){
            notifyListener.checkDataCount(getCount());
        }
    }

    /**
     * Called with the item count after every notifyDataSetChanged on an adapter that has the
     * listener set.
     */
    public interface DataCountListener{
        public void checkDataCount(int size);
    }

    /**
     * Does nothing here; subclasses can override it.
     */
    public void sync(){}
}
