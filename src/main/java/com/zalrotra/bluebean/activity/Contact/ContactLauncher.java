/*
 * Static helpers that build an Intent for one of three contact detail screens and start it from
 * the given Activity. URL-based launchers put the address under "url", plus "uid", "post"/"bean",
 * "mid" or "isbox" as each variant needs, and do nothing when the trimmed URL is empty.
 * Proxy-based launchers put a serialized proxy under "contactproxy" and show a retry toast when it
 * is null. NContactProxy and the plain GET/POST launches go to SuperRichcardActivity_, the Com
 * variants to TransformerActivity_, and the device variant to DeviceContactDetailActivity_. Every
 * launch sets FLAG_ACTIVITY_SINGLE_TOP, uses request code 12 when a result is wanted, and then
 * applies the push_left_in / push_stay transition.
 */
package com.zalrotra.bluebean.activity.Contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.entity.clash.ComContactProxy;
import com.zalrotra.bluebean.entity.clash.NContactProxy;

import java.io.Serializable;

public class ContactLauncher {

    public static boolean sharedFlag = false;
    /**
     * GET launch that expects a result: no mid, isbox false and forresult true, so the caller gets
     * request code 12 in onActivityResult.
     */
    public static void openContactActivityByGetForResult(
                                                         Activity activity,
                                                         String url, String uid) {
        openContactActivityByGet(activity, url, null, false, true, uid);
    }


    /**
     * Com GET launch with a result; no uid is passed because the Com GET path never sets one.
     */
    public static void openComContactActivityByGetForResult(
                                                            Activity activity,
                                                            String url) {
        openComContactActivityByGet(activity, url, true);
    }

    /**
     * Plain GET launch with no result, no mid and no isbox flag.
     */
    public static void openContactActivityByGet(
                                                Activity activity,
                                                String url, String uid) {
        openContactActivityByGet(activity, url, null, false, false, uid);
    }

    /**
     * GET launch with no result, where the caller decides the isbox flag.
     */
    public static void openContactActivityByGet(
                                                Activity activity,
                                                String url,
                                                boolean isbox, String uid) {
        openContactActivityByGet(activity, url, null, isbox, false, uid);

    }


    /**
     * GET launch with no result that forwards mid; a null mid leaves that extra out.
     */
    public static void openContactActivityByGet(
                                                Activity activity,
                                                String url, String mid, String uid) {
        openContactActivityByGet(activity, url, mid, false, false, uid);

    }


    /**
     * Every GET overload above ends here. For example, openContactActivityByGet(a, url, uid)
     * arrives with mid null, isbox false and forresult false, so the intent carries only url and
     * uid and is started with startActivity.
     */
    public static void openContactActivityByGet(
                                                Activity activity,
                                                String url, String mid,
                                                boolean isbox, boolean forresult, String uid) {

        // A blank or whitespace-only URL aborts silently with no toast; url itself must be
        // non-null, since trim() on null throws NullPointerException.
        if (url.trim().isEmpty()) {
            return;
        }

        Intent intent = new Intent(activity, SuperRichcardActivity_.class);
        Bundle mBundle = new Bundle();
        // uid may be null; the extra is then present with a null value.
        mBundle.putString("url", url);
        mBundle.putString("uid", uid);
        intent.putExtras(mBundle);


        // mid and isbox are added only when meaningful, so a receiver finds them absent rather
        // than null or false.
        if (mid != null) {
            intent.putExtra("mid", mid);
        }

        if (isbox) {
            intent.putExtra("isbox", true);
        }


        // setFlags replaces any flags already on the intent; with SINGLE_TOP, a target already at
        // the top of the task receives the intent in onNewIntent instead of a second copy being
        // started.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 12 is what the calling activity's onActivityResult will see for this
        // screen.
        if (forresult) {
            activity.startActivityForResult(intent, 12);
        } else {

            activity.startActivity(intent);
        }

        // The transition must follow the start call directly, otherwise the platform does not
        // apply it.
        activity.overridePendingTransition(R.anim.push_left_in,
                R.anim.push_stay);
    }

    /**
     * Same as the plain GET launch but always marks "device" true, and opens the device-contact
     * screen DeviceContactDetailActivity_.
     */
    public static void openContactActivityWithDevice(
            Activity activity,
            String url, boolean forResult, String uid) {

        // Same blank-URL rule as the GET launch; here forResult is a parameter rather than a
        // choice of overload.
        if (url.trim().isEmpty()) {
            return;
        }

        Intent intent = new Intent(activity, DeviceContactDetailActivity_.class);
        Bundle mBundle = new Bundle();
        mBundle.putString("url", url);
        mBundle.putString("uid", uid);
        mBundle.putBoolean("device", true);
        intent.putExtras(mBundle);


        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if (forResult) {
            activity.startActivityForResult(intent, 12);
        } else {

            activity.startActivity(intent);
        }

        activity.overridePendingTransition(R.anim.push_left_in,
                R.anim.push_stay);
    }


    public static void openComContactActivityByGet(Activity activity,
            String url, boolean forresult) {
        if (url.trim().isEmpty()) {
            return;
        }

        // The Com screen receives only the URL, with no uid or mid.
        Intent intent = new Intent(activity, TransformerActivity_.class);
        Bundle mBundle = new Bundle();
        mBundle.putString("url", url);
        intent.putExtras(mBundle);


        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if (forresult) {
            activity.startActivityForResult(intent, 12);
        } else {

            activity.startActivity(intent);
        }

        activity.overridePendingTransition(R.anim.push_left_in,
                R.anim.push_stay);
    }

    /**
     * POST launch to SuperRichcardActivity_: besides url and uid it sets "post" true and stores
     * the body object under "bean", so the receiver has both the address and the payload.
     */
    public static void openContactActivityByPost(
            Activity activity, String url, Serializable json,
            boolean forresult, String uid) {

        if (url.trim().isEmpty()) {
            return;
        }

        Intent intent = new Intent(activity, SuperRichcardActivity_.class);
        Bundle mBundle = new Bundle();
        mBundle.putString("url", url);
        mBundle.putBoolean("post", true);
        mBundle.putSerializable("bean", json);
        mBundle.putString("uid", uid);

        intent.putExtras(mBundle);



        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if (forresult) {
            activity.startActivityForResult(intent, 12);
        } else {

            activity.startActivity(intent);
        }

        activity.overridePendingTransition(R.anim.push_left_in,
                R.anim.push_stay);
    }

    /**
     * Com POST launch with the same "post" and "bean" extras as the plain POST, but no uid.
     */
    public static void openComContactActivityByPost(
            Activity activity, String url, Serializable json, boolean forResult) {

        if (url.trim().isEmpty()) {
            return;
        }

        Intent intent = new Intent(activity, TransformerActivity_.class);
        Bundle mBundle = new Bundle();
        mBundle.putString("url", url);
        mBundle.putBoolean("post", true);
        mBundle.putSerializable("bean", json);

        intent.putExtras(mBundle);


        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if (forResult) {
            activity.startActivityForResult(intent, 12);
        } else {

            activity.startActivity(intent);
        }

        activity.overridePendingTransition(R.anim.push_left_in,
                R.anim.push_stay);
    }

    /**
     * Proxy launch: a null proxy only shows a long please_retry toast. Otherwise the whole
     * NContactProxy is put into the intent and SuperRichcardActivity_ is started without waiting
     * for a result.
     */
    public static void openContactActivity(
            Activity activity, NContactProxy contactProxy) {
        if (contactProxy == null) {
            // invalid card

            Toast.makeText(
                    activity,
                    activity.getString(R.string.please_retry),
                    Toast.LENGTH_LONG)
                    .show();

        } else {


            Intent intent = new Intent(activity,
                    SuperRichcardActivity_.class);
            Bundle mBundle = new Bundle();

            mBundle.putSerializable("contactproxy", contactProxy);

            intent.putExtras(mBundle);


            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_stay);

        }
    }


    /**
     * ComContactProxy counterpart of the launch above, targeting TransformerActivity_.
     */
    public static void openContactActivity(
            Activity activity, ComContactProxy contactProxy) {
        if (contactProxy == null) {
            Toast.makeText(
                    activity,
                    activity.getString(R.string.please_retry),
                    Toast.LENGTH_LONG)
                    .show();

        } else {

            Intent intent = new Intent(activity,
                    TransformerActivity_.class);
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("contactproxy", contactProxy);

            intent.putExtras(mBundle);

            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);


            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_stay);
        }
    }

    /**
     * Like the NContactProxy launch, but cid travels under the "mid" key and is put even when
     * null, unlike in the GET overloads.
     */
    public static void openContactActivity(
            Activity activity, NContactProxy contactProxy, String cid) {
        if (contactProxy == null) {
            // invalid card

            Toast.makeText(
                    activity,
                    activity.getString(R.string.please_retry),
                    Toast.LENGTH_LONG)
                    .show();

        } else {


            Intent intent = new Intent(activity,
                    SuperRichcardActivity_.class);
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("contactproxy", contactProxy);

            intent.putExtras(mBundle);
            intent.putExtra("mid", cid);


            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_stay);

        }
    }


    /*
        * for result
        *
        *
        */

    public static void openContactActivityForResult(
            Activity activity, NContactProxy contactProxy) {
        // Same null check and extras as openContactActivity(Activity, NContactProxy); only the
        // start call differs, using request code 12.
        if (contactProxy == null) {


            Toast.makeText(
                    activity,
                    activity.getString(R.string.please_retry),
                    Toast.LENGTH_LONG)
                    .show();

        } else {


            Intent intent = new Intent(activity,
                    SuperRichcardActivity_.class);
            Bundle mBundle = new Bundle();

            mBundle.putSerializable("contactproxy", contactProxy);

            intent.putExtras(mBundle);

            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            activity.startActivityForResult(intent, 12);
            activity.overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_stay);

        }
    }

    /**
     * ComContactProxy result launch to TransformerActivity_, with the same null toast and request
     * code 12.
     */
    public static void openContactActivityForResult(
            Activity activity, ComContactProxy contactProxy) {
        if (contactProxy == null) {
            Toast.makeText(
                    activity,
                    activity.getString(R.string.please_retry),
                    Toast.LENGTH_LONG)
                    .show();

        } else {

            Intent intent = new Intent(activity,
                    TransformerActivity_.class);
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("contactproxy", contactProxy);

            intent.putExtras(mBundle);

            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);


            activity.startActivityForResult(intent, 12);
            activity.overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_stay);
        }
    }


}
