/*
 * Shows a title-less dialog where the user types a question and sees a selected-course label, then
 * hands both texts to a registered listener on submit. The listener is attached through a setter
 * after construction. The views are looked up and wired in onViewCreated, once the layout from
 * onCreateView exists. Cancel, submit and each part of the course-selection row all end by
 * dismissing the dialog.
 */
package com.nd.hy.android.elearning.view.qa;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.hy.android.elearning.R;

/**
 * 我要提问
 */
public class EleQAAskDialogFragment extends DialogFragment {

    public static final String TAG = EleQAAskDialogFragment.class.getSimpleName();

    private EditText mEditText;
    private TextView cancelTextView;
    private TextView submitTextView;
    private LinearLayout selectCourseLinearLayout;
    private TextView selectedCourseTextView;
    private ImageView selectCourseArrowImageView;

    /**
     * Receives the description and course label on submit. It is a plain field, so a fragment that
     * never had the setter called skips the callback and only closes.
     */
    OnPostQuestionListener mOnPostQuestionListener;

    public static EleQAAskDialogFragment newInstance() {
        return new EleQAAskDialogFragment();
    }

    public void setOnPostQuestionListener(OnPostQuestionListener listener) {
        this.mOnPostQuestionListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature is turned off here because requestFeature must run before the dialog's
        // content view is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.ele_qa_fragment_ask_dialog, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEditText = (EditText) view.findViewById(R.id.ele_qa_ask_dialog_description_et);
        // Focus goes to the description box so the user can start typing at once.
        mEditText.requestFocus();//聚焦

        cancelTextView = (TextView) view.findViewById(R.id.ele_qa_ask_dialog_cancel_tv);
        // Cancel closes the dialog without calling the listener.
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        submitTextView = (TextView) view.findViewById(R.id.ele_qa_ask_dialog_submit_tv);
        submitTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener registered, submit skips the callback but still dismisses
                // below.
                if (mOnPostQuestionListener != null) {
                    // The course argument is whatever text the selected-course label shows at the
                    // moment of the tap, not an id.
                    mOnPostQuestionListener.onPostQuestion(mEditText.getText().toString(), selectedCourseTextView.getText().toString());
                }
                dismiss();
            }
        });

        selectCourseLinearLayout = (LinearLayout) view.findViewById(R.id.ele_qa_ask_dialog_select_course_ll);
        // The course row, its label and its arrow each only dismiss the dialog on tap, the same as
        // cancel.
        selectCourseLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        selectedCourseTextView = (TextView) view.findViewById(R.id.ele_qa_ask_dialog_selected_course_tv);
        selectedCourseTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        selectCourseArrowImageView = (ImageView) view.findViewById(R.id.ele_qa_ask_dialog_select_course_arrow);
        selectCourseArrowImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    /**
     * Submit callback: the first argument is the typed description and the second is the
     * selected-course label text. Either one may be empty.
     */
    public interface OnPostQuestionListener{
        void onPostQuestion(String description, String course);//提交问题描述，已选择所属课程
    }
}
