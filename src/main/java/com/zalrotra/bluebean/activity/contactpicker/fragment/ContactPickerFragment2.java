/*
 * Base for contact-picker fragments that keep their own picked beans and bean ids while mirroring
 * each picked uid into the host ContactPickerActivity's shared selectedIds set. The activity
 * reference is set in onAttach and cleared in onDetach, so addUid, removeUid, isSelected and
 * isClocked do nothing or return false while the fragment is detached. Subclasses report their
 * picks through getContactsPicked and getBeanPicked.
 */
package com.zalrotra.bluebean.activity.contactpicker.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.zalrotra.bluebean.activity.contactpicker.ContactPickerActivity;
import com.zalrotra.bluebean.config.AppGlobals;

import java.util.HashSet;
import java.util.List;

public abstract class ContactPickerFragment2<T> extends Fragment {

    /**
     * Holds bean ids, not uids; adding a duplicate leaves the set unchanged.
     */
    protected HashSet<String> pickedIds = new HashSet<String>();
    protected HashSet<T> pickedBeans = new HashSet<T>();
    
    public abstract  List<String> getContactsPicked();
    public abstract List<T> getBeanPicked();
    
    public ContactPickerActivity activity;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host is not a ContactPickerActivity the cast throws, the exception is printed
            // and activity stays null.
            this.activity = (ContactPickerActivity) activity;
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }
    
    public void addBean(String uid, T bean, String beanid) {
        pickedIds.add(beanid);
        pickedBeans.add(bean);
        addUid(uid);
    }
    
    public void removeBean(String uid, T bean, String beanid) {
        pickedIds.remove(beanid);
        pickedBeans.remove(bean);
        removeUid(uid);
    }
    
    public void addUid(String uid) {
        if(activity!=null)
            activity.selectedIds.add(uid);
    }
    
    public void removeUid(String uid) {
        if(activity!=null)
            activity.selectedIds.remove(uid);
    }
    
    /**
     * True for the signed-in user's own uid or any uid in the activity's oldUserIds; false when
     * detached or when uid is null.
     */
    public boolean isClocked(String uid) { 
        if(activity==null || uid==null)
            return false;
        
        if(isAdded() && uid.equals(AppGlobals.getUSERPROXY(getActivity()).getUid())){
            return true;
        }
        
        return activity.oldUserIds.contains(uid);
    }
    
    public boolean isSelected(String uid) { 
        return activity==null ? false : activity.selectedIds.contains(uid);  
        }
    
}
