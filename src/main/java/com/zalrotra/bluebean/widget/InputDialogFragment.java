/*
 * Shows a dialog fragment with a title, a text field prefilled with given content, and a confirm
 * icon. The title and content travel in the fragment arguments, and onCreate reads them back. When
 * the fragment attaches, it looks up an InputCallback, first from the activity and then from the
 * parent fragment. A detached fragment drops its reference to that callback. Confirm trims the
 * text, rejects input longer than 500 characters with a toast, and otherwise hands the text to the
 * callback.
 */
package com.zalrotra.bluebean.widget;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotra.bluebean.R;

public class InputDialogFragment extends DialogFragment {
    private ImageView confirmButton;
    private TextView titleView;
    private EditText editText;
    private String title;
    private String content;
    private InputCallback inputCard;

    /**
     * Values are stored in the argument Bundle so that a recreated fragment still gets them
     * through onCreate.
     */
    public static InputDialogFragment newInstance(String title, String content) {
        InputDialogFragment fragment = new InputDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("content", content);
        fragment.setArguments(args);
        return fragment;
    }

    public InputDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("title");
            content = getArguments().getString("content");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The dialog's title bar is removed here, because that must happen before the dialog shows
        // its content.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_blue_bean_dialog, container, false);
        titleView = (TextView) view.findViewById(R.id.title_dialog_text);
        confirmButton = (ImageView) view.findViewById(R.id.btn_confirm);
        editText = (EditText) view.findViewById(R.id.edit_text);
        // Software rendering is forced for the edit field only.
        editText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // setupViews runs first and may blank the title. The non-null checks that follow then set
        // the final title and content.
        setupViews();
        if (content != null) {
            editText.setText(content);
        }
        if (title != null) {
            titleView.setText(title);
        }

        return view;
    }

    private void setupViews() {
        if (title != null && TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setText("");
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed before the length check, so 501 characters plus spaces at
                // the edges still count as 501 and show the toast, while 500 pass through.
                content = editText.getText().toString().trim();
                if (content != null) {
                    if (content.length() > 500) {
                        Toast.makeText(InputDialogFragment.this.getActivity(), InputDialogFragment.this.getResources().getString(R.string.input_too_long_tip), Toast.LENGTH_SHORT).show();
                    } else {
                        inputCard.onFragmentInteraction(content);
                    }

                }
            }
        });

    }

    /**
     * Sends content to the callback only while one is attached.
     */
    public void onButtonPressed(String content) {
        if (inputCard != null) {
            inputCard.onFragmentInteraction(content);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            inputCard = (InputCallback) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        if (inputCard == null) {
            try {
                inputCard = (InputCallback) getParentFragment();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (inputCard == null) {
                    throw new ClassCastException(activity.toString()
                            + " must implement OnFragmentInteractionListener");
                }
            }
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the callback on detach keeps the fragment from calling into a host it has left.
        inputCard = null;
    }


    public interface InputCallback {
        void onFragmentInteraction(String uri);
    }

}
