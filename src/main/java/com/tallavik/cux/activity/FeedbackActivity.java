/*
 * Collects user feedback: the user picks a category with a radio group and types a comment, and
 * FeedbackPresenter decides whether submitting is allowed. Every text edit and every radio change
 * reruns validateFeedback with the current comment and checked id. The presenter answers through
 * enableSubmitButton or disableSubmitButton. Submitting passes the category, its title string and
 * the trimmed comment to the presenter, with this activity serving as the view for the progress
 * bar and the no-network snackbar.
 */
package com.tallavik.cux.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tallavik.android.synapsesdk.Feedback;
import com.tallavik.cux.R;
import com.tallavik.cux.activity.base.BaseActivity;
import com.tallavik.cux.base.IntentFactory;
import com.tallavik.cux.presenter.FeedbackPresenter;
import com.tallavik.cux.presenter.Presenter;
import com.tallavik.cux.utils.Utils;
import com.tallavik.cux.view.FeedbackView;

/**
 * The Class FeedbackActivity which contains code for Feedback usage flow
 *
 */
public class FeedbackActivity extends BaseActivity implements TextWatcher, View.OnClickListener, RadioGroup.OnCheckedChangeListener, FeedbackView
{

    private static final String TAG = FeedbackActivity.class.getSimpleName();
	private ProgressBar mProgressBar;
	private TextView mCommentTextView;
	private Button mSubmitButton;
	private RadioGroup mFeedbackTypeRadioGroup;

	/**
	 * Category and title are set only in onCheckedChanged, so they stay null until the checked
	 * radio button changes.
	 */
	private String mComment, mTitle;
	private Feedback.Category mCategory;
    private FeedbackPresenter mPresenter;

    @Override
	protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cux_activity_feedback);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		mSubmitButton = (Button) findViewById(R.id.btnSubmit);
        // The presenter is created before the listeners are attached and before the first
        // validation call that uses it.
        mPresenter = new FeedbackPresenter(this, this);
        mProgressBar = (ProgressBar) findViewById(R.id.pgBar);
		mFeedbackTypeRadioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		mCommentTextView = (TextView) findViewById(R.id.etComment);
		mSubmitButton.setOnClickListener(this);
		mFeedbackTypeRadioGroup.setOnCheckedChangeListener(this);
		mCommentTextView.addTextChangedListener(this);
		// Validates once at startup so the submit button state matches the initial comment and
		// selection before the user does anything.
		mPresenter.validateFeedback(mCommentTextView.getText().toString(), mFeedbackTypeRadioGroup.getCheckedRadioButtonId());
	}

    /* (non-Javadoc)
     * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
     */
    @Override
	public void afterTextChanged(Editable s)
    {
		// Reads the text view rather than s; after a change both hold the same contents.
		mPresenter.validateFeedback(mCommentTextView.getText().toString(), mFeedbackTypeRadioGroup.getCheckedRadioButtonId());
	}

    /* (non-Javadoc)
     * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
     */
    @Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
	}

	@Override
	public void disableSubmitButton()
	{
		mSubmitButton.setEnabled(false);
	}

	@Override
	public void enableSubmitButton()
	{
		mSubmitButton.setEnabled(true);
	}

	@Override
	protected Presenter getPresenter()
	{
		return mPresenter;
	}

	@Override
	public void hideProgressBar()
    {
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void noNetwork()
    {
		Utils.createNoNetworkSnackbarAndShow(this,
				findViewById(android.R.id.content));
	}

	/* (non-Javadoc)
	 * @see android.widget.RadioGroup.OnCheckedChangeListener#onCheckedChanged(android.widget.RadioGroup, int)
	 */
	@Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
		// Maps radio ids to categories: radio0 is a feature request, radio2 is general, and any
		// other id, including -1 when the group is cleared, is a bug report.
		if (checkedId == R.id.radio0)
        {
			mCategory = Feedback.Category.FEATURE_REQUEST;
			mTitle = getString(R.string.cux_feedback_i_have_suggestion);
		}
        else if (checkedId == R.id.radio2)
        {
			mCategory = Feedback.Category.GENERAL;
			mTitle = getString(R.string.cux_feedback_other);
		}
        else
        {
			mCategory = Feedback.Category.BUG_REPORT;
			mTitle = getString(R.string.cux_feedback_i_have_problem);
		}
        // Revalidates because the checked id is one of the validation inputs.
        mPresenter.validateFeedback(mCommentTextView.getText().toString(),
                mFeedbackTypeRadioGroup.getCheckedRadioButtonId());
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
    public void onClick(View v)
    {
		if (v.getId() == R.id.btnSubmit)
        {
			// Leading and trailing whitespace is trimmed only at submit; validation sees the
			// untrimmed text.
			mComment = mCommentTextView.getText().toString().trim();
            mPresenter.submitFeedback(mCategory, mTitle, mComment, true);
		}
	}

	@Override
	protected void onLoggedOut()
	{
        // On logout, the landing-page intent taken from the incoming intent is wrapped by
        // CreateStartIntent and started, and this activity finishes so back does not return to it.
        Intent landingPageIntent = IntentFactory.getLandingPageIntent(getIntent());
        startActivity(IntentFactory.CreateStartIntent(FeedbackActivity.this, landingPageIntent, true, true));
		finish();
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
		boolean handled = true;

		switch (item.getItemId())
        {
		// The action-bar up button, enabled in onCreate, behaves like back.
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	/* (non-Javadoc)
     * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
     */
    @Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
    {
	}

	@Override
	public void showProgressBar()
	{
		mProgressBar.setVisibility(View.VISIBLE);
	}

}
